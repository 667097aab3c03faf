/*
 * Builds a two-byte, Base64-encoded bit set that describes the device. A static initializer tries
 * once to load the vdomain native library and records the result in nativeLoaded. Every native
 * call in encodeDeviceFlags is guarded by that flag. encodeDeviceFlags combines a bit mask from
 * r(), a scan of the mount command's output against the directories from f(), and three
 * package-presence checks over the lists from c(), b() and a(). It then packs these with d() and
 * e() into 16 bits.
 */
package com.ralronia.aegis.analytics.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class AppAnalytics {

    // whether the vdomain native library was loaded
    public static final boolean nativeLoaded;

    static {
        // The result goes through a local because a static final field may be assigned only once.
        // Assigning nativeLoaded directly in both the try and the catch would not compile.
        boolean nativeLoad;
        try {
            System.loadLibrary("vdomain");
            nativeLoad = true;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            nativeLoad = false;
            // The link failure is only logged, not rethrown, so class initialization still
            // succeeds and encodeDeviceFlags takes its path without native code.
            Log.d("AppAnalytics", Log.getStackTraceString(unsatisfiedLinkError));
        }
        nativeLoaded = nativeLoad;
    }

    // JNI calls to vdomain to get package lists
    @Keep
    private static native ArrayList<String> c();

    @Keep
    private static native ArrayList<String> b();

    @Keep
    private static native ArrayList<String> a();

    // function that checks packages installed on the device with vdomain list
    public static boolean isAnyPackageInstalled(
            Context context, ArrayList list) {
        // The result is true when getPackageInfo succeeds for at least one name. The loop does not
        // stop early, so every name is queried. An empty list yields false, and a non-String
        // element fails the cast during iteration.
        boolean result = false;

        PackageManager packageManager = context.getPackageManager();
        for (String anAppPackageList : (ArrayList<String>) list) {
            try {
                packageManager.getPackageInfo(anAppPackageList, 0);
                result = true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }

        return result;
    }

    public static String encodeDeviceFlags(Context context) {
        // flags_value stays 0 when the library is not loaded. In that case d() and e() are also
        // skipped, so the packed result is all zero and encodes as two zero bytes.
        int flags_value = 0;
        boolean read_write_filesystem;
        boolean flagvector_probe_link;

        if (nativeLoaded) {
            // Bits 0, 1 and 3 to 7 of this mask are copied to the same bits of flags_value. Bit 2
            // of r() is never read, because bit 2 comes from the mount scan below.
            int read_flags = r();

            String[] mountArray = null;
            // reads the mount data and stores it in an array
            Process mountExec = null;
            try {
                // Any IOException while running mount, or empty output, leaves mountArray null,
                // which the scan below treats as no rw mount.
                mountExec = Runtime.getRuntime().exec("mount");
                InputStream mountIn = mountExec.getInputStream();
                if (mountIn != null) {
                    try (Scanner mountScanner = new Scanner(mountIn)) {
                        // With the "\A" delimiter the Scanner returns the whole stream as one
                        // token, which is then split into lines. Empty output throws
                        // NoSuchElementException, which is caught.
                        mountArray = mountScanner.useDelimiter("\\A").next().split("\n");
                    }
                }
            } catch (IOException | NoSuchElementException ignored) {
            } finally {
                if (mountExec != null) {
                    // The process is destroyed in finally, so it is released whether or not
                    // reading succeeded.
                    mountExec.destroy();
                }
            }

            boolean flagvector_rw_mount = false;
            if (mountArray != null) {
                for (String mountLine : mountArray) {
                    // Lines are split on single spaces. For "/dev/block/dm-0 on /system type ext4
                    // (ro,seclabel)", fields[2] is "/system" and fields[5] is "(ro,seclabel)".
                    // After the parentheses are stripped this gives ro and seclabel, so no rw
                    // match.
                    String[] fields = mountLine.split(" ");
                    if (fields.length >= 6) {
                        String mountPoint = fields[2];
                        String mountOptions = fields[5];

                        ArrayList<String> dirs = f();
                        for (String dir : dirs) {
                            if (mountPoint.equalsIgnoreCase(dir)) {
                                mountOptions = mountOptions.replace("(", "").replace(")", "");
                                String[] flags = mountOptions.split(",");

                                for (String option : flags) {
                                    if (option.equalsIgnoreCase("rw")) {
                                        flagvector_rw_mount = true;
                                        // The break leaves only the option loop. Once set,
                                        // flagvector_rw_mount stays true for the remaining lines.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            boolean flagvector_native_read = (read_flags & 1 << 0) != 0;
            boolean flagvector_native_exec = (read_flags & 1 << 1) != 0;
            read_write_filesystem = flagvector_rw_mount;
            boolean flagvector_xposed_writable = (read_flags & 1 << 3) != 0;
            boolean flagvector_su_read = (read_flags & 1 << 4) != 0;
            boolean flagvector_su_exec = (read_flags & 1 << 5) != 0;
            boolean flagvector_other_su_paths_exist = (read_flags & 1 << 6) != 0;
            boolean flagvector_secure_adb_enabled = (read_flags & 1 << 7) != 0;

            // The native list is copied into a fresh list, so a null or empty result becomes an
            // empty list and isAnyPackageInstalled returns false.
            ArrayList<String> primaryList = c();
            // Null-check the array list
            ArrayList<String> aList = new ArrayList<>();
            // Only add the app packages list if it's actually available
            if (primaryList != null && !primaryList.isEmpty()) {
                aList.addAll(primaryList);
            }

            if (isAnyPackageInstalled(context, aList)) {
                flagvector_probe_link = true;
            } else if (nativeLoaded) {
                try {
                    t();
                    flagvector_probe_link = false;
                } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                    flagvector_probe_link = true;
                }
            } else {
                flagvector_probe_link = false;
            }

            ArrayList<String> secondaryList = b();
            // Null-check the array list
            aList = new ArrayList<>();
            // Only add the app packages list if it's actually available
            if (secondaryList != null && !secondaryList.isEmpty()) {
                aList.addAll(secondaryList);
            }

            boolean flagvector_imei_iccid_present = isAnyPackageInstalled(context, aList);

            ArrayList<String> tertiaryList = a();
            // Null-check the array list
            aList = new ArrayList<>();
            // Only add the app packages list if it's actually available
            if (tertiaryList != null && !tertiaryList.isEmpty()) {
                aList.addAll(tertiaryList);
            }

            boolean flagvector_external_account_present =
                    isAnyPackageInstalled(context, aList);

            if (flagvector_native_read) flags_value |= 1 << 0;
            if (flagvector_native_exec) flags_value |= 1 << 1;
            if (read_write_filesystem) flags_value |= 1 << 2;
            if (flagvector_xposed_writable) flags_value |= 1 << 3;
            if (flagvector_su_read) flags_value |= 1 << 4;
            if (flagvector_su_exec) flags_value |= 1 << 5;
            if (flagvector_other_su_paths_exist) flags_value |= 1 << 6;
            if (flagvector_secure_adb_enabled) flags_value |= 1 << 7;
            if (flagvector_probe_link) flags_value |= 1 << 8;
            if (flagvector_imei_iccid_present) flags_value |= 1 << 9;
            if (flagvector_external_account_present) {
                flags_value |= 1 << 10;
            }
        }

        // Allocate 16 bits
        int packedFlags = (nativeLoaded && d() ? 1 : 0) | (flags_value != 0 ? 1 : 0) << 1 | (nativeLoaded && e() ? 1 : 0) << 3 | flags_value << 3;
        // packedFlags is written big-endian into two bytes. With flags_value 5, d() true and e()
        // false, packedFlags = 1|2|40 = 43, giving bytes {0x00, 0x2B}. flags_value tops out at bit
        // 10, which becomes bit 13 after the shift, so packedFlags fits in 16 bits.
        byte[] bytes = new byte[]{(byte) ((packedFlags >> 8) & 0xFF), (byte) (packedFlags & 0xFF)};

        // NO_WRAP omits the trailing newline. Two bytes always encode to four characters with one
        // '=' pad, so {0x00, 0x2B} becomes "ACs=".
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Keep
    private static native ArrayList<String> f();

    /**
     * r() returns a bit mask whose bits 0, 1 and 3 to 7 become the same bits of flags_value.
     */
    @Keep
    private static native int r();

    /**
     * d() sets bit 0 of the packed value.
     */
    @Keep
    private static native boolean d();

    /**
     * e() sets bit 3 of the packed value, shared with bit 0 of flags_value.
     */
    @Keep
    private static native boolean e();

    /**
     * Only whether t() links matters to the caller; its return value is unused.
     */
    @Keep
    private static native String t();
}
