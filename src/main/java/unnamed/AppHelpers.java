/*
 * Static helpers, each wrapping a short fixed sequence of calls: composer calls, parcel writes,
 * one step of hash combining, and string building. Every hash helper computes (hashCode of the
 * value + hash) * prime, the usual accumulating step, but their argument orders differ, so check
 * the signature before moving a caller. The StringBuilder helpers either return the builder for
 * further appends or return its whole text.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope$drawContext$1;
import androidx.compose.ui.unit.Dp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class AppHelpers {

    public static void cacheComposable(int i, ComposerImpl composerImpl, int i2, Function2 function2) {
        composerImpl.r(i);
        composerImpl.a(i2, function2);
    }

    public static void writeBooleanValue(Parcel parcel, int i, Boolean booleanValue) {
        parcel.writeInt(i);
        // Writes two ints, first the given int and then 1 or 0; a null Boolean throws
        // NullPointerException on unboxing.
        parcel.writeInt(booleanValue.booleanValue() ? 1 : 0);
    }

    public static void clearAndSetValue(CanvasDrawScope$drawContext$1 canvasDrawScope$drawContext$1, long j) {
        canvasDrawScope$drawContext$1.a().h();

        canvasDrawScope$drawContext$1.h(j);
    }

    public static void cacheInvoke(Function2 function2, int i, Composer composer, int i2) {
        composer.r(i);
        composer.a(i2, function2);
    }

    public static float scaleOffset(float offset, float baseOffset, float scaleFactor, float targetOffset) {
        // Shifts by baseOffset, scales, then adds targetOffset; e.g. (10 - 2) * 3 + 1 = 25.
        return ((offset - baseOffset) * scaleFactor) + targetOffset;
    }

    public static int hashFloat(float value, int hash, int prime) {
        return (Float.hashCode(value) + hash) * prime;
    }

    public static int hashInt(int value, int hash, int prime) {
        // e.g. hashInt(5, 0, 31) = (5 + 0) * 31 = 155; overflow wraps silently under int
        // arithmetic.
        return (Integer.hashCode(value) + hash) * prime;
    }

    public static int hashString(int hash, int prime, String value) {
        // A null value throws NullPointerException.
        return (value.hashCode() + hash) * prime;
    }

    public static int hashBoolean(int i, int i2, boolean z) {
        return (Boolean.hashCode(z) + i) * i2;
    }

    public static int hashLong(int hash, long value, int prime) {
        return (Long.hashCode(value) + hash) * prime;
    }

    public static int readParcelableInto(Parcelable.Creator creator, Parcel parcel, ArrayList arrayList, int i, int step) {
        // Reads one element with the creator, adds it, and returns i + step so a caller can
        // advance its loop counter in the same expression.
        arrayList.add(creator.createFromParcel(parcel));
        return i + step;
    }

    public static Object getFromEnd(int i, ArrayList arrayList) {
        // i counts from the end, so 1 gives the last element; 0 or a value above the size throws
        // IndexOutOfBoundsException.
        return arrayList.get(arrayList.size() - i);
    }

    public static String concatInt(int integer, String str) {
        // The string comes first: concatInt(7, "n=") gives "n=7".
        return new StringBuilder(str).append(integer).toString();
    }

    public static String concatStrings(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concatThree(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    public static String concatWithList(String str, String str2, List list) {
        // The list's string form goes between the two strings, not after them.
        return new StringBuilder(str).append(list).append(str2).toString();
    }

    public static String appendFloatChar(StringBuilder builder, float value, char c) {
        builder.append(value);
        builder.append(c);
        // Returns the builder's entire text, including whatever it held before, and leaves the
        // builder changed.
        return builder.toString();
    }

    public static String appendIntChar(StringBuilder builder, int value, char c) {
        builder.append(value);
        builder.append(c);
        return builder.toString();
    }

    public static String appendLongString(StringBuilder builder, long value, String str) {
        builder.append(value);
        builder.append(str);
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    public static String appendBooleanString(StringBuilder builder, boolean value, String str) {
        builder.append(value);
        builder.append(str);
        return builder.toString();
    }

    public static StringBuilder buildIndexed(int first, int second, String a, String b, String c) {
        // e.g. buildIndexed(1, 2, "(", ",", ")") builds "(1,2)".
        return new StringBuilder(a).append(first).append(b).append(second).append(c);
    }

    public static StringBuilder newBuilderWithInt(int integer, String init, String suffix) {
        return new StringBuilder(init).append(integer).append(suffix);
    }

    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilderPair(String str1, String str2) {
        return new StringBuilder().append(str1).append(str2);
    }

    public static StringBuilder newBuilderTriple(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    public static StringBuilder newBuilderQuad(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static Iterator writeSizeAndIterate(List list, Parcel parcel) {
        // The count goes before the elements so a reader knows how many to read; the caller writes
        // each element through the returned iterator.
        parcel.writeInt(list.size());
        return list.iterator();
    }

    public static void appendDp(float dp, String str, StringBuilder builder) {
        builder.append((Object) Dp.b(dp));
        builder.append(str);
    }
}
