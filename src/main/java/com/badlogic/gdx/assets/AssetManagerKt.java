/*
 * Stops an AssetManager from loading given files. Each overload drops matching descriptors from
 * the load queue, sets the cancel flag on matching tasks already in progress, and removes those
 * files' dependency entries. Matching is by equal file name, either against one name or against
 * membership in a set.
 */
package com.badlogic.gdx.assets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;
import java.util.Set;

import m8.CollectionsUtil;

import w8.Function1;

import x8.Intrinsics;

public final class AssetManagerKt {
    public static final void cancelLoading(AssetManager $this$cancelLoading, String fileName) {
        Intrinsics.checkNotNullParameter((Object)$this$cancelLoading, (String)"<this>");
        Intrinsics.checkNotNullParameter((Object)fileName, (String)"fileName");
        // Removing queued descriptors here means they are never turned into tasks; other queued
        // files are kept.
        CollectionsUtil.removeAll($this$cancelLoading.loadQueue, (Function1)new Function1<AssetDescriptor, Boolean>(){

            public final Boolean invoke(AssetDescriptor it) {
                return Intrinsics.areEqual((Object)it.fileName, (Object)fileName);
            }
        });
        Iterable tasks = $this$cancelLoading.tasks;
        Intrinsics.checkNotNullExpressionValue((Object)tasks, (String)"tasks");
        Iterator iterator = tasks.iterator();
        while (iterator.hasNext()) {
            AssetLoadingTask task = (AssetLoadingTask)iterator.next();
            // Tasks stay in the task list; only their cancel flag is set.
            if (!Intrinsics.areEqual((Object)task.assetDesc.fileName, (Object)fileName)) continue;
            task.cancel = true;
        }
        // Only the entry keyed by this file is removed; lists under other keys that name this file
        // as a dependency are left unchanged.
        $this$cancelLoading.assetDependencies.remove(fileName);
    }

    public static final void cancelLoading(AssetManager $this$cancelLoading, final Set<String> fileNames) {
        Intrinsics.checkNotNullParameter((Object)$this$cancelLoading, (String)"<this>");
        Intrinsics.checkNotNullParameter(fileNames, (String)"fileNames");
        // Membership in the set decides removal, so an empty set removes nothing and leaves every
        // task unflagged.
        CollectionsUtil.removeAll($this$cancelLoading.loadQueue, (Function1)new Function1<AssetDescriptor, Boolean>(){

            public final Boolean invoke(AssetDescriptor it) {
                return fileNames.contains(it.fileName);
            }
        });
        Iterable tasks = $this$cancelLoading.tasks;
        Intrinsics.checkNotNullExpressionValue((Object)tasks, (String)"tasks");
        Iterator iterator = tasks.iterator();
        while (iterator.hasNext()) {
            AssetLoadingTask task = (AssetLoadingTask)iterator.next();
            if (!fileNames.contains(task.assetDesc.fileName)) continue;
            task.cancel = true;
        }
        // Each name is removed on its own; a name with no entry leaves the map unchanged.
        ObjectMap<String, Array<String>> objectMap = $this$cancelLoading.assetDependencies;
        Iterator<String> iterator2 = fileNames.iterator();
        while (iterator2.hasNext()) {
            String fileName = iterator2.next();
            objectMap.remove(fileName);
        }
    }
}
