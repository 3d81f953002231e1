/*
 * Base of every feed row. It holds the server's ids, report urls, counters, interest state and
 * accent colour, plus two flags that CardUtils sets from the same package. shownReported makes the
 * show report go out once per card object, and clickRecorded stays true after the first click.
 * None of these fields is transient, so a card read back from serialization keeps its flags and
 * its colour.
 */
package com.daltedex.tark.funfeed.card;

import java.io.Serializable;

/**
 * One row of the feed (or one item of a group), as the feed server sent it. Serializable, because
 * CacheManager writes card lists to disk.
 */
public abstract class Card implements Serializable {

    private String id;
    /**
     * Matches a CardTemplate id, which the adapter uses as the row's view type.
     */
    private int templateId;
    private String contentType;
    private String reportShowUrl;
    private String reportClickUrl;
    private String reportInterestUrl;
    private String reportGroupShowUrl;
    private int downloadCount;
    private int showCount;
    private int interestCount;
    private int clickCount;
    private boolean interested;
    /**
     * 0 means no colour yet; CardUtils.applyColor then fills it from its palette.
     */
    private int color;
    /**
     * Package-private so that CardUtils.reportShown can test and set it; once it is true, later
     * calls send nothing.
     */
    boolean shownReported;
    /**
     * Set to true by CardUtils.reportClicked.
     */
    boolean clickRecorded;

    public abstract CardType getType();

    /**
     * Sends the show report the first time the card is bound.
     */
    public void collectImpressionData() {
        // reportShown checks shownReported, so repeated calls for the same card send at most one
        // report.
        CardUtils.reportShown(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getReportShowUrl() {
        return reportShowUrl;
    }

    public void setReportShowUrl(String reportShowUrl) {
        this.reportShowUrl = reportShowUrl;
    }

    public String getReportClickUrl() {
        return reportClickUrl;
    }

    public void setReportClickUrl(String reportClickUrl) {
        this.reportClickUrl = reportClickUrl;
    }

    public String getReportInterestUrl() {
        return reportInterestUrl;
    }

    public void setReportInterestUrl(String reportInterestUrl) {
        this.reportInterestUrl = reportInterestUrl;
    }

    public void setReportGroupShowUrl(String reportGroupShowUrl) {
        this.reportGroupShowUrl = reportGroupShowUrl;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getInterestCount() {
        return interestCount;
    }

    public void setInterestCount(int interestCount) {
        this.interestCount = interestCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isClickRecorded() {
        return clickRecorded;
    }
}
