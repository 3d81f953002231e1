package com.eldedor.android.mediation.sdk;

/**
 * The host's utilities, handed to AdManager.initialize and kept in AdManager.sUtility.
 */
public interface IUtility {
}
