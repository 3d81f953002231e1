/*
 * Holds the Reminder list in memory and persists it by Java serialization to reminder.data in the
 * app cache directory. getReminders loads the file on first use, and each replacement through
 * updateReminder or setReminderAt rewrites the whole list. indexOfReminder, updateReminder,
 * setReminderAt and getReminder use the list directly, so it must be loaded first. Reminders are
 * matched by getNameId, a string resource id that getReminderTag also maps to a tag.
 */
package com.gallarel.drinkclock.Utils;

import com.daltedex.business.bbase;
import com.gallarel.drinkclock.R;
import com.gallarel.drinkclock.bean.Reminder;

import io.reactivex.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReminderStore {

    public final static String TAG = ReminderStore.class.getSimpleName();

    /**
     * Null until the first load.
     */
    private ArrayList<Reminder> reminders;

    private static ReminderStore instance;
    private ReminderStore() {}

    public static ReminderStore getInstance() {
        if (instance == null) {
            synchronized (ReminderStore.class) {
                if (instance == null) {
                    instance = new ReminderStore();
                }
            }
        }
        return instance;
    }

    public List<Reminder> getReminders() {
        if (reminders == null) {
            loadReminders();
        }
        return reminders;
    }

    /**
     * Failures to open or deserialize, including a missing file on first launch, are only printed;
     * reminders keeps its earlier value, and a null list becomes empty, so the method never
     * returns null.
     */
    public ArrayList<Reminder> loadReminders() {
        // 读取手机中的文件
        // 反序列化
        String path = bbase.app().getCacheDir().getAbsolutePath() + "/reminder.data";
        bbase.log(TAG, "path :: " + path);
        File f = new File(path);
        ObjectInputStream localInputStream = null;
        try {
            localInputStream = new ObjectInputStream(new BufferedInputStream(
                    new FileInputStream(f)));
            reminders = (ArrayList<Reminder>) localInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (reminders == null) {
            reminders = new ArrayList<>();
        }
        return reminders;
    }

    /**
     * First position whose nameId matches, or -1.
     */
    public int indexOfReminder(Reminder target) {
        for (int i = 0; i < reminders.size(); i++) {
            if (reminders.get(i).getNameId() == target.getNameId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans without breaking, so with duplicate nameIds the last match is replaced. A reminder
     * with that nameId must already exist: otherwise i stays -1 and ArrayList.set throws
     * IndexOutOfBoundsException.
     */
    public void updateReminder(Reminder reminder) {
        int i = -1;
        for (int j = 0; j < reminders.size(); j++) {
            if (reminders.get(j).getNameId() == reminder.getNameId()) {
                i = j;
            }
        }
        setReminderAt(i, reminder);
    }

    public void setReminderAt(int index, Reminder reminder) {
        reminders.set(index, reminder);
        saveReminders(reminders);
    }

    /**
     * The field is assigned before writing, so memory reflects the change even when the write
     * fails. FileOutputStream truncates, so the file is replaced rather than appended.
     */
    private void saveReminders(ArrayList<Reminder> reminders) {

        // 序列化
        // 写入手机文件
        String path = bbase.app().getCacheDir().getAbsolutePath() + "/reminder.data";
        bbase.log(TAG, "path :: " + path);
        File f  = new File(path);
        ObjectOutputStream localOutputStream = null;
        this.reminders = reminders;
        try {
            localOutputStream = new ObjectOutputStream(new BufferedOutputStream(
                    new FileOutputStream(f)));
            localOutputStream.writeObject(reminders);
            localOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localOutputStream != null) {
                try {
                    localOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    public Reminder getReminder(int i) {
        return reminders.get(i);
    }

    /**
     * Nameid of the first open reminder, in list order, with a time equal to hour and minute;
     * closed reminders are skipped. It never loads the file, so it returns -1 before a load.
     */
    public int findReminderNameId(int hour, int minute) {
        if (reminders == null) {
            return -1;
        }
        for (Reminder reminder : reminders) {
            if (!reminder.isOpen()) {
                continue;
            }
            List<Reminder.ReminderTime> reminderTimeList = reminder.getRemindTimeList();
            for (Reminder.ReminderTime reminderTime : reminderTimeList) {
                if (reminderTime.getHour() == hour && reminderTime.getMinute() == minute) {
                    return reminder.getNameId();
                }
            }
        }
        return -1;
    }

    /**
     * Maps the six known title resources to upper-case tags; any other nameId yields an empty
     * string.
     */
    public String getReminderTag(Reminder reminder) {
        String tag = "";
        switch (reminder.getNameId()) {
            case R.string.reminder_title_breakfast:
                tag = "BREAKFAST";
                break;
            case R.string.reminder_title_jogging:
                tag = "JOGGING";
                break;
            case R.string.reminder_title_pills:
                tag = "PILLS";
                break;
            case R.string.reminder_title_relaxing:
                tag = "RELAXING";
                break;
            case R.string.reminder_title_sleeping:
                tag = "SLEEPING";
                break;
            case R.string.reminder_title_workout:
                tag = "WORKOUT";
                break;
        }
        return tag;
    }
}
