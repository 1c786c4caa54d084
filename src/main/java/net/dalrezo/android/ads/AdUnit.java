package net.dalrezo.android.ads;

/**
 * What GameSettings.createExtensionHost returns: an extension an app may supply. This framework
 * calls nothing on it.
 */
public class AdUnit {
}
