// Stand-in for the app's MixtapeService server: the small media files it serves, generated in code.
package com.ixlalia.mixtapes.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Generates the media the catalogue points at: a silent MP3 with ID3v2.3 tags for each track, a
 * solid-colour PNG for each cover and a short H.264/MP4 clip (solid colour, I_PCM frames) for
 * each video. Only the JDK is used.
 */
final class Media {

    /** MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono: 96-byte frames of 1152 samples (24 ms). */
    private static final byte[] MP3_HEADER = {(byte) 0xFF, (byte) 0xFB, 0x14, (byte) 0xC4};
    private static final int MP3_FRAME_BYTES = 96;
    private static final int MP3_FRAMES = 125; // 3 seconds

    /** Video: 64x48 pixels, 2 frames per second, 4 frames. */
    private static final int VIDEO_WIDTH = 64, VIDEO_HEIGHT = 48, VIDEO_FPS = 2, VIDEO_FRAMES = 4;

    private Media() {
    }

    // ---------------------------------------------------------------------------------- MP3

    /** A short silent MP3: an ID3v2.3 tag (text frames in the given order) followed by MPEG frames. */
    static byte[] mp3(Map<String, String> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tag = id3(tags);
        out.write(tag, 0, tag.length);
        byte[] frame = new byte[MP3_FRAME_BYTES]; // side info and main data all zero: silence
        System.arraycopy(MP3_HEADER, 0, frame, 0, MP3_HEADER.length);
        for (int i = 0; i < MP3_FRAMES; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** Length of {@link #mp3(Map)} without building the audio. */
    static int mp3Length(Map<String, String> tags) {
        return id3(tags).length + MP3_FRAMES * MP3_FRAME_BYTES;
    }

    private static byte[] id3(Map<String, String> tags) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : tags.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            boolean latin1 = StandardCharsets.ISO_8859_1.newEncoder().canEncode(e.getValue());
            byte[] text = e.getValue().getBytes(latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16);
            byte[] id = e.getKey().getBytes(StandardCharsets.ISO_8859_1);
            frames.write(id, 0, 4);
            writeInt(frames, text.length + 1);
            frames.write(0);
            frames.write(0);
            frames.write(latin1 ? 0 : 1); // 0 = ISO-8859-1, 1 = UTF-16 with BOM
            frames.write(text, 0, text.length);
        }
        int size = frames.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[]{'I', 'D', '3', 3, 0, 0}, 0, 6);
        for (int shift = 21; shift >= 0; shift -= 7) {
            tag.write((size >> shift) & 0x7F); // syncsafe size
        }
        tag.write(frames.toByteArray(), 0, size);
        return tag.toByteArray();
    }

    // ---------------------------------------------------------------------------------- PNG

    /** A solid-colour RGB PNG; color is "#rrggbb". */
    static byte[] png(String color, int width, int height) {
        int[] rgb = rgb(color);
        byte[] raw = new byte[height * (1 + 3 * width)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) rgb[0];
                raw[i++] = (byte) rgb[1];
                raw[i++] = (byte) rgb[2];
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}, 0, 5); // 8 bits, RGB, deflate, no filter set, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        pngChunk(out, "IHDR", ihdr.toByteArray());
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    // ---------------------------------------------------------------------------------- MP4

    /**
     * A 2-second MP4 (ISO base media, brand isom/avc1) with one H.264 Constrained Baseline video
     * track: 64x48, 2 fps, every frame an IDR picture of I_PCM macroblocks in the given colour,
     * brightening slightly from frame to frame. No audio track.
     */
    static byte[] mp4(String color) {
        byte[] sps = nal(0x67, spsRbsp());
        byte[] pps = nal(0x68, ppsRbsp());
        int[] rgb = rgb(color);
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < VIDEO_FRAMES; i++) {
            int lift = 12 * i;
            int r = Math.min(255, rgb[0] + lift), g = Math.min(255, rgb[1] + lift), b = Math.min(255, rgb[2] + lift);
            int y = (int) Math.round(16 + (65.481 * r + 128.553 * g + 24.966 * b) / 255);
            int cb = (int) Math.round(128 + (-37.797 * r - 74.203 * g + 112.0 * b) / 255);
            int cr = (int) Math.round(128 + (112.0 * r - 93.786 * g - 18.214 * b) / 255);
            byte[] slice = nal(0x65, idrSliceRbsp(i % 2, y, cb, cr));
            ByteArrayOutputStream sample = new ByteArrayOutputStream();
            writeInt(sample, slice.length); // 4-byte NAL length prefix
            sample.write(slice, 0, slice.length);
            samples.add(sample.toByteArray());
        }
        byte[] ftyp = box("ftyp", ascii("isom"), int32(0x200), ascii("isomiso2avc1mp41"));
        byte[] moov = moov(sps, pps, samples, 0);
        moov = moov(sps, pps, samples, ftyp.length + moov.length + 8); // chunk offset = mdat payload
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            mdat.write(s, 0, s.length);
        }
        return concat(ftyp, moov, box("mdat", mdat.toByteArray()));
    }

    private static byte[] moov(byte[] sps, byte[] pps, List<byte[]> samples, int chunkOffset) {
        int durationMs = 1000 * samples.size() / VIDEO_FPS;
        byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0),
                int32(0), int32(0), int32(0x40000000));
        byte[] mvhd = box("mvhd", int32(0), int32(0), int32(0), int32(1000), int32(durationMs), int32(0x10000),
                int16(0x100), new byte[10], matrix, new byte[24], int32(2));
        byte[] tkhd = box("tkhd", int32(3), int32(0), int32(0), int32(1), int32(0), int32(durationMs), new byte[8],
                int16(0), int16(0), int16(0), int16(0), matrix, int32(VIDEO_WIDTH << 16), int32(VIDEO_HEIGHT << 16));
        byte[] mdhd = box("mdhd", int32(0), int32(0), int32(0), int32(1000), int32(durationMs), int16(0x55C4), int16(0));
        byte[] hdlr = box("hdlr", int32(0), int32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0"));
        byte[] vmhd = box("vmhd", int32(1), int16(0), new byte[6]);
        byte[] dinf = box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1))));
        byte[] avcC = box("avcC", new byte[]{1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1},
                int16(sps.length), sps, new byte[]{1}, int16(pps.length), pps);
        byte[] name = new byte[32];
        byte[] label = ascii("stand-in I_PCM");
        name[0] = (byte) label.length;
        System.arraycopy(label, 0, name, 1, label.length);
        byte[] avc1 = box("avc1", new byte[6], int16(1), new byte[16], int16(VIDEO_WIDTH), int16(VIDEO_HEIGHT),
                int32(0x480000), int32(0x480000), int32(0), int16(1), name, int16(0x18), int16(0xFFFF), avcC);
        byte[] stsd = box("stsd", int32(0), int32(1), avc1);
        byte[] stts = box("stts", int32(0), int32(1), int32(samples.size()), int32(1000 / VIDEO_FPS));
        byte[] stsc = box("stsc", int32(0), int32(1), int32(1), int32(samples.size()), int32(1));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            writeInt(sizes, s.length);
        }
        byte[] stsz = box("stsz", int32(0), int32(0), int32(samples.size()), sizes.toByteArray());
        byte[] stco = box("stco", int32(0), int32(1), int32(chunkOffset));
        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf, stbl)));
        return box("moov", mvhd, trak);
    }

    private static byte[] spsRbsp() {
        Bits b = new Bits();
        b.u(8, 66);          // profile_idc: Baseline
        b.u(8, 0xC0);        // constraint_set0 and constraint_set1: Constrained Baseline
        b.u(8, 30);          // level_idc 3.0
        b.ue(0);             // seq_parameter_set_id
        b.ue(0);             // log2_max_frame_num_minus4
        b.ue(2);             // pic_order_cnt_type 2: output order = decoding order
        b.ue(1);             // max_num_ref_frames
        b.u(1, 0);           // gaps_in_frame_num_value_allowed_flag
        b.ue(VIDEO_WIDTH / 16 - 1);
        b.ue(VIDEO_HEIGHT / 16 - 1);
        b.u(1, 1);           // frame_mbs_only_flag
        b.u(1, 1);           // direct_8x8_inference_flag
        b.u(1, 0);           // frame_cropping_flag
        b.u(1, 0);           // vui_parameters_present_flag
        return b.trailing();
    }

    private static byte[] ppsRbsp() {
        Bits b = new Bits();
        b.ue(0);             // pic_parameter_set_id
        b.ue(0);             // seq_parameter_set_id
        b.u(1, 0);           // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);           // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);             // num_slice_groups_minus1
        b.ue(0);             // num_ref_idx_l0_default_active_minus1
        b.ue(0);             // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);           // weighted_pred_flag
        b.u(2, 0);           // weighted_bipred_idc
        b.se(0);             // pic_init_qp_minus26
        b.se(0);             // pic_init_qs_minus26
        b.se(0);             // chroma_qp_index_offset
        b.u(1, 0);           // deblocking_filter_control_present_flag
        b.u(1, 0);           // constrained_intra_pred_flag
        b.u(1, 0);           // redundant_pic_cnt_present_flag
        return b.trailing();
    }

    private static byte[] idrSliceRbsp(int idrPicId, int y, int cb, int cr) {
        Bits b = new Bits();
        b.ue(0);             // first_mb_in_slice
        b.ue(7);             // slice_type: I (all slices of the picture)
        b.ue(0);             // pic_parameter_set_id
        b.u(4, 0);           // frame_num
        b.ue(idrPicId);      // differs between consecutive IDR pictures
        b.u(1, 0);           // no_output_of_prior_pics_flag
        b.u(1, 0);           // long_term_reference_flag
        b.se(0);             // slice_qp_delta
        for (int mb = 0; mb < (VIDEO_WIDTH / 16) * (VIDEO_HEIGHT / 16); mb++) {
            b.ue(25);        // mb_type: I_PCM
            b.align();       // pcm_alignment_zero_bits
            for (int i = 0; i < 256; i++) {
                b.u(8, y);
            }
            for (int i = 0; i < 64; i++) {
                b.u(8, cb);
            }
            for (int i = 0; i < 64; i++) {
                b.u(8, cr);
            }
        }
        return b.trailing();
    }

    /** NAL unit: header byte plus the RBSP with emulation-prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte v : rbsp) {
            if (zeros == 2 && (v & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** Big-endian bit writer with Exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int len = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(len - 1, 0);
            u(len, value + 1);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------------------------- helpers

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(int32(body.length + 8), ascii(type), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] int16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(int32(v), 0, 4);
    }

    /** "#rrggbb" to {r, g, b}; anything else is mid grey. */
    static int[] rgb(String color) {
        if (color != null && color.matches("#[0-9a-fA-F]{6}")) {
            int v = Integer.parseInt(color.substring(1), 16);
            return new int[]{v >> 16, (v >> 8) & 0xFF, v & 0xFF};
        }
        return new int[]{128, 128, 128};
    }

    /** ID3 text frames for a track, in a fixed order. */
    static Map<String, String> tags(String title, String artist, String album, String trackNo, String genre,
                                    String year) {
        Map<String, String> tags = new LinkedHashMap<>();
        tags.put("TIT2", title);
        tags.put("TPE1", artist);
        tags.put("TALB", album);
        tags.put("TRCK", trackNo);
        tags.put("TCON", genre);
        tags.put("TYER", year);
        return tags;
    }
}
