// Stand-in for the TinkerPatch SDK client (com.tinkerpatch.sdk.TinkerPatch). There is no patch
// server here: nothing is fetched, so no patch is ever installed and the patch version is 0.
package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;

public class TinkerPatch {
    private static TinkerPatch instance;
    private final Integer patchVersion = 0;

    public static TinkerPatch init(ApplicationLike applicationLike) {
        return instance = new TinkerPatch();
    }

    public static TinkerPatch with() {
        return instance;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollbackOnScreenOff) {
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restartOnScreenOff) {
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        return this;
    }

    public Integer getPatchVersion() {
        return patchVersion;
    }

    public TinkerPatch fetchPatchUpdateAndPollWithInterval() {
        return this;
    }
}
