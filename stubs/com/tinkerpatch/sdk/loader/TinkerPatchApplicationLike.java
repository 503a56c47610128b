// Stand-in for the TinkerPatch SDK's com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike: the
// ApplicationLike that the patch loader creates. No loader runs here, so the getter gives null.
package com.tinkerpatch.sdk.loader;

import android.app.Application;
import android.content.Intent;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class TinkerPatchApplicationLike extends DefaultApplicationLike {
    private static ApplicationLike applicationLike;

    public TinkerPatchApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                      long applicationStartElapsedTime, long applicationStartMillisTime,
                                      Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        applicationLike = this;
    }

    public static ApplicationLike getTinkerPatchApplicationLike() {
        return applicationLike;
    }
}
