/*
 * Parses BER-TLV byte data on top of scuba's TLVInputStream. encodeTag turns the int tag read from
 * the stream into a TlvTag, taken from TagRegistry or wrapped as an UnknownTag. readTlv builds one
 * tag-length-value record from the stream. findValue and findAll walk a buffer record by record
 * and descend into constructed tags to locate values. parseTlvs reads only tags and lengths, for
 * lists that carry no value bytes, and read errors are logged, ending the walk with whatever was
 * found so far.
 */
package com.payu.nfc.utils;

import com.payu.nfc.enums.DataType;
import com.payu.nfc.exception.InvalidLengthException;
import com.payu.nfc.iso7816emv.ByteArrayWrapper;
import com.payu.nfc.iso7816emv.TagRegistry;
import com.payu.nfc.iso7816emv.TlvData;
import com.payu.nfc.iso7816emv.TlvHeader;
import com.payu.nfc.iso7816emv.TlvTag;
import com.payu.nfc.iso7816emv.impl.UnknownTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

@Slf4j
public final class TlvUtils {

    /**
     * Takes an int and converts it to its minimal tag and returns a TlvTag.
     * The minimal tag cuts off the leading zero bytes of the int.
     *
     * @param tagInt int to convert
     * @return Minimal TLV Tag representation
     */
    public static TlvTag encodeTag(int tagInt) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The byte count is floor(log base 256 of tagInt) + 1; for 0x9F02 (40706) the log is about
        // 1.91, so 2 bytes are written, most significant first, as 9F 02.
        int tagLength = (int) (Math.log(tagInt) / Math.log(256.0)) + 1;
        for (int i = 0; i < tagLength; i++) {
            int shift = (tagLength - i - 1) * 8;
            baos.write((0xFF << shift & tagInt) >> shift);
        }

        byte[] tagBytes = baos.toByteArray();

        int msb2 = 0x3 * 8;

        // Finds the shift of the highest non-zero byte of tagInt, keeping 24 when every byte is
        // zero; for 0x9F02 the loop stops at i = 1, so msb2 = 8.
        for (int i = 3; i >= 0; i--) {
            int mask = 0xFF << i * 8;
            int tmp = tagInt & mask;
            if (tmp != 0) {
                msb2 = i * 8;
                break;
            }
        }

        int msByteMask2 = 0xFF << msb2;
        int b1 = (tagInt & msByteMask2) >> msb2;

        //Set the first bits
        b1 &= 0xC0;
        // The top two bits of that byte give the tag class; 0x9F & 0xC0 = 0x80 marks context
        // specific, and since masking leaves only four possible values, default covers 0xC0.
        switch (b1) {
            case 0:
                break;
            case 64:
                tagBytes[0] |= 0x40; //Application
                break;
            case 128:
                tagBytes[0] |= 0x80; //Context specific
                break;
            default:
                tagBytes[0] |= 0xC0; //Private
                break;
        }

        int msb = 0x3 * 8; //Most significant byte

        for (int i = 3; i >= 0; i--) {
            int mask = 0xFF << i * 8;
            int tmp = tagInt & mask;
            if (tmp != 0) {
                msb = i * 8;
                break;
            }
        }

        int msByteMask = 0xFF << msb;
        // The same highest byte is recomputed because b1 was masked down to its class bits; bit
        // 0x20 marks a constructed tag, so 0x70 sets it while 0x9F02 does not.
        b1 = (tagInt & msByteMask) >> msb;

        //Check for constructed tag
        if ((b1 & 0x20) != 0) {
            tagBytes[0] |= 0x20; //Constructed bit
        }
        // The registry is keyed by the wrapped tag bytes; a tag it lacks becomes an UnknownTag
        // holding those bytes with a binary data type.
        TlvTag metaTag = (TlvTag) TagRegistry.TAGS.get(new ByteArrayWrapper(tagBytes));
        if (metaTag != null) {
            return metaTag;
        } else {
            return new UnknownTag(tagBytes, DataType.BINARY, "[UNKNOWN TAG]");
        }
    }

    /**
     * Reads a tlv value from the tlvStream
     */
    public static TlvData readTlv(TLVInputStream tlvInputStream) {
        try {
            try {

                // Fewer than two bytes cannot hold a tag and a length, so this yields null.
                if (tlvInputStream.available() < 2) {
                    // This can't contain any more data.
                    return null;
                }
                // readTag and readLength decode the BER tag and length fields, leaving the stream
                // at the first value byte.
                TlvTag tag = encodeTag(tlvInputStream.readTag());
                int length = tlvInputStream.readLength();
                // When fewer bytes remain than the declared length, no record is built and control
                // falls through to return null, as it does after an IOException.
                if (tlvInputStream.available() >= length) {
                    TLVUtil.getLengthAsBytes(length);
                    byte[] recData = tlvInputStream.readValue();
                    return new TlvData(tag, length, recData);
                }
            } catch (IOException ex) {
                log.warn("Cannot read Tlv - {}", ex.getMessage());
            }
        } finally {
            // The stream is closed on every exit, including after a successful read.
            IOUtils.closeQuietly(tlvInputStream);
        }
        return null;
    }


    /**
     * Parse the TLVs with just header information (tag, Length)
     */
    public static ArrayList<TlvHeader> parseTlvs(byte[] data) {
        ArrayList<TlvHeader> tlvList = new ArrayList<>();
        if (data != null) {
            TLVInputStream tlis = new TLVInputStream(new ByteArrayInputStream(data));
            try {
                // Each pass consumes only a tag and a length, never value bytes, so the input is
                // read as back-to-back tag-length pairs; 9F 02 06 9F 1A 02 gives headers 9F02/6
                // and 9F1A/2.
                while (tlis.available() > 0) {
                    if (tlis.available() < 2) {
                        // One leftover byte cannot hold both a tag and a length, so it ends the
                        // parse with InvalidLengthException rather than a partial header.
                        throw new InvalidLengthException("Data length < 2 : " + tlis.available());
                    }
                    TlvTag tag = encodeTag(tlis.readTag());
                    int length = tlis.readLength();
                    TlvHeader tlvHeader = new TlvHeader();
                    tlvHeader.setTag(tag);
                    tlvHeader.setLength(length);
                    tlvList.add(tlvHeader);
                }
            } catch (IOException ex) {
                // An IOException is only logged; the headers collected before it are still
                // returned.
                log.debug("Error Parsing TLVs. Reason - {}", ex.getMessage());
            } finally {
                IOUtils.closeQuietly(tlis);
            }
        }
        return tlvList;
    }

    /**
     * Search for the value of first occurrence of a specific tag.
     */
    public static byte[] findValue(byte[] data, TlvTag... tags) {
        // Stays null when data is null, when no record matches, or when reading stops early.
        byte[] result = null;
        if (data != null) {
            TLVInputStream tlvStream = new TLVInputStream(new ByteArrayInputStream(data));
            try {
                while (tlvStream.available() > 0) {
                    // A null record means the remaining bytes cannot form a complete one, so the
                    // search stops there.
                    TlvData tlvData = readTlv(tlvStream);
                    if (tlvData == null) {
                        break;
                    }
                    byte[] recData = tlvData.getValue();
                    TlvTag tag = tlvData.getTag();
                    // Tags are compared with equals through ArrayUtils.contains, and a match at
                    // this level wins before any descent.
                    if (ArrayUtils.contains(tags, tag)) {
                        result = recData;
                        break;
                    }
                    // A non-matching constructed record is searched depth-first through its value
                    // bytes, so a nested match ends the search ahead of later siblings.
                    if (tag.isConstructed()) {
                        byte[] retRes = findValue(recData, tags);
                        if (retRes != null) {
                            result = retRes;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                log.error("Erroro Finding Value for TLV. Reason -{}", e.getMessage());
            } finally {
                IOUtils.closeQuietly(tlvStream);
            }
        }

        return result;
    }

    /**
     * Find all values present for a particular tag
     */
    public static ArrayList<TlvData> findAll(byte[] data, TlvTag... tags) {
        ArrayList<TlvData> list = new ArrayList<>();
        TLVInputStream tlvStream = new TLVInputStream(new ByteArrayInputStream(data));
        try {
            while (tlvStream.available() > 0) {
                TlvData tlvData = readTlv(tlvStream);
                if (tlvData == null) {
                    break;
                }
                byte[] recData = tlvData.getValue();
                TlvTag tag = tlvData.getTag();
                // A matching record is added whole without searching inside it; only non-matching
                // constructed records are descended into, so results keep document order.
                if (ArrayUtils.contains(tags, tag)) {
                    list.add(tlvData);
                } else if (tag.isConstructed()) {
                    List<TlvData> retRes = findAll(recData, tags);
                    list.addAll(retRes);
                }
            }
        } catch (IOException e) {
            log.error("Erroro Finding Value for TLV. Reason -{}", e.getMessage());
        } finally {
            IOUtils.closeQuietly(tlvStream);
        }

        return list;
    }

}
