package com.gallarel.drinkclock.bbase;

/** The app's config handed to the business SDK; the app sets nothing beyond the SDK's defaults. */
public class BConfig {
}
