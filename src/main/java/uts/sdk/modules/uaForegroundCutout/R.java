package uts.sdk.modules.uaForegroundCutout;

public final class R {
    private R() {}
}
