/*
 * Supplies the host app's package name and version name through a lazily created, process-wide
 * single instance. The first `getInstance` call builds it from the given context; later calls
 * return that same object whatever context they pass. A null first context leaves both strings
 * empty for good.
 */
package com.ralronia.aegis.core.net

import android.content.Context
import android.content.pm.PackageManager

internal class PackageInfoHolder(context: Context?) {

    val version: String
    val packageName: String
    private var versionName: String = "NA"

    companion object {
        private var instance: PackageInfoHolder? = null
    }

    init {
        packageName = context?.packageName ?: ""
        version = if (context == null) "" else {
            // `versionName` always starts as "NA", so this lookup runs on every construction with
            // a non-null context.
            if (versionName == "NA") {
                val manager = context.packageManager
                val packageName = context.packageName
                versionName = try {
                    ("" + manager.getPackageInfo(packageName, 0).versionName)
                } catch (ex: PackageManager.NameNotFoundException) {
                    throw IllegalStateException("Cannot determine package version")
                }
            }
            versionName
        }
    }

    object Provider2 {
        fun getInstance(context: Context?): PackageInfoHolder {
            // Locking on the class object keeps concurrent first calls from building two
            // instances.
            synchronized(PackageInfoHolder::class.java) {
                if (instance == null) {
                    instance = PackageInfoHolder(context)
                }
                return instance!!
            }
        }
    }
}
