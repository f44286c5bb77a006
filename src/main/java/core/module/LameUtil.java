package core.module;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PCM转MP3 with the pure-Java LAME port (jump3r). The PCM is 16-bit little-endian, as the
 * recorder writes it. init sets the encoder up; encode turns one PCM file into one MP3 file and
 * then closes the encoder, so each encode comes after its own init.
 */
public class LameUtil {

	private Lame lame;
	private LameGlobalFlags gfp;

	/**
	 * @param channel 声道数 of the PCM
	 * @param sampleRate 采样率 of the PCM, kept for the MP3
	 * @param brate 比特率 (kbps); LAME takes the nearest one the MPEG version allows
	 * @param mode MPEG mode: 0 stereo, 1 joint stereo, 2 dual channel, 3 mono (one channel is
	 *            always mono)
	 * @param quality 0 best ... 9 fastest
	 */
	public void init(int channel, int sampleRate, int brate, int mode, int quality) {
		destroy();
		lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		gfp = lame.lame_init();
		gfp.num_channels = channel;
		gfp.in_samplerate = sampleRate;
		gfp.out_samplerate = sampleRate;
		gfp.brate = brate;
		gfp.mode = MPEGMode.values()[mode];
		gfp.quality = quality;
		gfp.write_id3tag_automatic = false;
		// 不写VBR信息帧: it would stay an empty placeholder, as the file is written straight through
		gfp.bWriteVbrTag = false;
		id3.id3tag_init(gfp);
		if (lame.lame_init_params(gfp) < 0) {
			lame = null;
			gfp = null;
		}
	}

	/**
	 * @return the number of MP3 bytes written, or -1 when the encoder is not set up or a file can
	 *         not be read or written
	 */
	public int encode(String pcmPath, String mp3Path) {
		if (lame == null) {
			return -1;
		}
		int channels = gfp.num_channels;
		int total = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(pcmPath));
			out = new FileOutputStream(mp3Path);
			byte[] pcm = new byte[8192 * channels];
			int[] left = new int[4096];
			int[] right = new int[4096];
			byte[] mp3 = new byte[(int) (1.25 * 4096) + 7200];
			int filled = 0;
			int n;
			while ((n = in.read(pcm, filled, pcm.length - filled)) != -1) {
				filled += n;
				int frameBytes = 2 * channels;
				int samples = filled / frameBytes;
				if (samples == 0) {
					continue;
				}
				for (int i = 0; i < samples; i++) {
					int off = i * frameBytes;
					// 16位小端样本, scaled to LAME's full int range
					left[i] = ((pcm[off + 1] << 8) | (pcm[off] & 0xff)) << 16;
					right[i] = channels > 1 ? ((pcm[off + 3] << 8) | (pcm[off + 2] & 0xff)) << 16 : left[i];
				}
				int bytes = lame.lame_encode_buffer_int(gfp, left, right, samples, mp3, 0, mp3.length);
				if (bytes < 0) {
					return -1;
				}
				out.write(mp3, 0, bytes);
				total += bytes;
				int rest = filled - samples * frameBytes;
				System.arraycopy(pcm, samples * frameBytes, pcm, 0, rest);
				filled = rest;
			}
			int bytes = flush(mp3);
			out.write(mp3, 0, bytes);
			total += bytes;
			return total;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			close();
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** 输出剩余的MP3帧 */
	private int flush(byte[] mp3) {
		return Math.max(0, lame.lame_encode_flush(gfp, mp3, 0, mp3.length));
	}

	private void close() {
		if (lame != null) {
			lame.lame_close(gfp);
			lame = null;
			gfp = null;
		}
	}

	/** 释放编码器 */
	public void destroy() {
		close();
	}
}
