/*
 * Runs a fixed-point radix-2 Fourier transform on int arrays, forward or inverse, in the working
 * buffers ftRe and ftIm, then reads those buffers back as magnitudes or power. Twiddle factors
 * come from evnoNex as integers with nrOfDecimals fraction bits, so each product is taken in long
 * and shifted back down. Each butterfly stage records in accumulator the largest magnitude it
 * wrote. When that value passes 2^30 - 1, the next stage halves its inputs and senzitivityAdjust
 * along with them. The readouts use accumulator and senzitivityAdjust as the last transform left
 * them, so a transform must run first.
 */
package guitar.tuner.signalAnalyzer;

import evnoNex.EvnoNex;

public class IntFFTdit {

	private int accumulator;
	private int maxAmplitude;
	private int senzitivityAdjust;
	private int nrOfDecimals;
	private int[] ftRe;
	private int[] ftIm;
	private int senzitivityAdjustInitValue;
	private int[] ditArray;
	private EvnoNex evnoNex;
	private HanningWindow hanningWindow;

	public IntFFTdit(int length, int nd) {
		double k;
		int x;
		k = (Math.log(length) / Math.log(2));
		x = (int) k;
		// only lengths that are a power of two are set up
		if (k == x) {
			nrOfDecimals = nd;
			ftRe = new int[length];
			ftIm = new int[length];
			// Starting divisor for amplitudes, a quarter of the length: 256 for 1024 samples.
			senzitivityAdjustInitValue = length / 4;
			FTConstants ftC = new FTConstants(length);
			ditArray = ftC.genDit();
			evnoNex = new EvnoNex(length, nd);
			hanningWindow = new HanningWindow(length);
		}
	}

	public void fourier(int u[]) {
		fourier(u, false);
	}

	public void fourier(int u[], boolean hanning) {
		final int maxValue = (int) (Math.pow(2, 30) - 1);
		int gs, gi, gm, ki, kcurent;
		int sAngk, cAngk, CkRe, SkRe, CkIm, SkIm;
		int shiftFactor, shiftFactorSinCos;
		// Input of any other length is ignored and leaves the buffers unchanged.
		if (u.length == ftRe.length) {
			senzitivityAdjust = senzitivityAdjustInitValue;
			if (!hanning) {
				// The 2-point butterfly is done while reading the input in ditArray order, so the
				// stage loop below starts at groups of 4.
				for (int i = 0; i < u.length; i += 2) {
					ftRe[i] = u[ditArray[i]] + u[ditArray[i + 1]];
					ftRe[i + 1] = u[ditArray[i]] - u[ditArray[i + 1]];
					ftIm[i] = 0;
					ftIm[i + 1] = 0;
				}
			} else {
				int ui, ui1;

				for (int i = 0; i < u.length; i += 2) {
					// Each sample is divided by the window entry at its own index before the
					// butterfly.
					ui = u[ditArray[i]] / hanningWindow.window[ditArray[i]];
					ui1 = u[ditArray[i + 1]] / hanningWindow.window[ditArray[i + 1]];
					ftRe[i] = ui + ui1;
					ftRe[i + 1] = ui - ui1;
					ftIm[i] = 0;
					ftIm[i + 1] = 0;
				}

			}
			gs = 4;
			// gs is the group size and gm the number of groups; for 1024 samples the stages run
			// from 256 groups of 4 to one group of 1024.
			gm = u.length / 4;
			// Starting at 0 means the 4-point stage never shifts.
			accumulator = 0;
			while (gs <= u.length) {
				// halve the values of this stage if the previous one came close to overflowing
				if (accumulator > maxValue) {
					shiftFactor = 1;
				} else {
					shiftFactor = 0;
				}
				shiftFactorSinCos = nrOfDecimals + shiftFactor;
				accumulator = 0;
				senzitivityAdjust = senzitivityAdjust >> shiftFactor;
				for (gi = 0; gi < gm; gi++) {
					for (kcurent = 0; kcurent < gs / 2; kcurent++) {
						cAngk = evnoNex.cos(kcurent, gs);
						sAngk = evnoNex.sin(kcurent, gs);
						ki = gi * gs + kcurent;

						// The upper element of each pair is rotated by the twiddle. The long
						// product keeps a value near 2^30 times the twiddle from overflowing
						// before the shift.
						CkRe = (int) ((((long) ftRe[ki + gs / 2]) * cAngk) >> shiftFactorSinCos);
						SkRe = (int) ((((long) ftRe[ki + gs / 2]) * sAngk) >> shiftFactorSinCos);
						CkIm = (int) ((((long) ftIm[ki + gs / 2]) * cAngk) >> shiftFactorSinCos);
						SkIm = (int) ((((long) ftIm[ki + gs / 2]) * sAngk) >> shiftFactorSinCos);
						ftRe[ki + gs / 2] = (ftRe[ki] >> shiftFactor) - CkRe - SkIm;
						ftIm[ki + gs / 2] = (ftIm[ki] >> shiftFactor) + SkRe - CkIm;
						ftRe[ki] = (ftRe[ki] >> shiftFactor) + CkRe + SkIm;
						ftIm[ki] = (ftIm[ki] >> shiftFactor) - SkRe + CkIm;
						trackMagnitudes(ki, gs / 2, maxValue);
					}
				}
				gs *= 2;
				gm /= 2;
			}
		}
	}

	public void ifourier(int u[]) {
		if (u.length == ftRe.length) {
			// Same first stage as the unwindowed fourier, with a zero imaginary input.
			for (int i = 0; i < u.length; i += 2) {
				ftRe[i] = u[ditArray[i]] + u[ditArray[i + 1]];
				ftRe[i + 1] = u[ditArray[i]] - u[ditArray[i + 1]];
				ftIm[i] = 0;
				ftIm[i + 1] = 0;
			}
			ifourier2(u.length);
		}
	}

	public void ifourier(int Re[], int Im[]) {
		if (Re.length == ftRe.length) {
			for (int i = 0; i < Re.length; i += 2) {
				ftRe[i] = Re[ditArray[i]] + Re[ditArray[i + 1]];
				ftRe[i + 1] = Re[ditArray[i]] - Re[ditArray[i + 1]];
				ftIm[i] = Im[ditArray[i]] + Im[ditArray[i + 1]];
				ftIm[i + 1] = Im[ditArray[i]] - Im[ditArray[i + 1]];
			}
			ifourier2(Re.length);
		}
	}

	private void ifourier2(int length) {
		int maxValue = (int) (Math.pow(2, 30) - 1);
		int gs, gi, gm, ki, kcurent;
		int sAngk, cAngk, CkRe, SkRe, CkIm, SkIm;
		int shiftFactor, shiftFactorSinCos;
		accumulator = 0;
		senzitivityAdjust = senzitivityAdjustInitValue;
		gs = 4;
		gm = length / 4;
		while (gs <= length) {
			if (accumulator > maxValue) {
				shiftFactor = 1;
			} else {
				shiftFactor = 0;
			}
			accumulator = 0;
			senzitivityAdjust = senzitivityAdjust >> shiftFactor;
			shiftFactorSinCos = nrOfDecimals + shiftFactor;
			for (gi = 0; gi < gm; gi++) {
				for (kcurent = 0; kcurent < gs / 2; kcurent++) {
					cAngk = evnoNex.cos(kcurent, gs);
					sAngk = evnoNex.sin(kcurent, gs);
					ki = gi * gs + kcurent;

					CkRe = (int) ((((long) ftRe[ki + gs / 2]) * cAngk) >> shiftFactorSinCos);
					SkRe = (int) ((((long) ftRe[ki + gs / 2]) * sAngk) >> shiftFactorSinCos);
					CkIm = (int) ((((long) ftIm[ki + gs / 2]) * cAngk) >> shiftFactorSinCos);
					SkIm = (int) ((((long) ftIm[ki + gs / 2]) * sAngk) >> shiftFactorSinCos);
					// The sine terms have the opposite signs to fourier's, which turns the
					// rotation the other way; no division by the length is made.
					ftRe[ki + gs / 2] = (ftRe[ki] >> shiftFactor) - CkRe + SkIm;
					ftIm[ki + gs / 2] = (ftIm[ki] >> shiftFactor) - SkRe - CkIm;
					ftRe[ki] = (ftRe[ki] >> shiftFactor) + CkRe - SkIm;
					ftIm[ki] = (ftIm[ki] >> shiftFactor) + SkRe + CkIm;

					trackMagnitudes(ki, gs / 2, maxValue);
				}
			}
			gs *= 2;
			gm /= 2;
		}
	}

	/**
	 * Raises accumulator to the largest magnitude that the butterfly wrote at ki and ki + half. The
	 * scan stops once the limit is passed, since one excess is enough to halve the next stage.
	 */
	private void trackMagnitudes(int ki, int half, int maxValue) {
		if (accumulator < maxValue) {
			accumulator = Math.max(accumulator, Math.abs(ftRe[ki + half]));
			accumulator = Math.max(accumulator, Math.abs(ftIm[ki + half]));
			accumulator = Math.max(accumulator, Math.abs(ftRe[ki]));
			accumulator = Math.max(accumulator, Math.abs(ftIm[ki]));
		}
	}

	public int[] getAmplitudes(int res[]) {
		long re2, im2;
		int lz, nrBits;
		int shiftFactor = 0;
		// An accumulator of 2^20 has 21 bits, so values are shifted right by 6 and each square
		// fits in 30 bits.
		lz = Integer.numberOfLeadingZeros(accumulator);
		nrBits = 32 - lz;
		// scale the values down to at most 15 significant bits
		shiftFactor = nrBits - 15;
		if (shiftFactor < 0) {
			shiftFactor = 0;
		}
		senzitivityAdjust = senzitivityAdjust >> shiftFactor;
		// Kept at 1 or more so that the division below is never by zero.
		if (senzitivityAdjust == 0) {
			senzitivityAdjust = 1;
		}
		re2 = ftRe[0] >> shiftFactor;
		re2 *= re2;
		im2 = ftIm[0] >> shiftFactor;
		im2 *= im2;
		res[0] = (int)(evnoNex.sqrt((re2 + im2) << nrOfDecimals) >> nrOfDecimals) / senzitivityAdjust;
		maxAmplitude = res[0];
		// Bins 1 to n/2-1 are mirrored to n-1 down to n/2+1, and n/2 copies n/2-1. With n = 8, bins
		// 1, 2, 3 go to 7, 6, 5.
		for (int i = 1; i < ftRe.length / 2; i++) {
			re2 = ftRe[i] >> shiftFactor;
			re2 *= re2;
			im2 = ftIm[i] >> shiftFactor;
			im2 *= im2;
			res[i] = (int)(evnoNex.sqrt((re2 + im2) << nrOfDecimals) >> nrOfDecimals) / senzitivityAdjust;
			res[res.length - i] = res[i];
			if (maxAmplitude < res[i]) {
				maxAmplitude = res[i];
			}
		}
		res[res.length/2]=res[res.length/2-1];
		return res;
	}

	public int[] getAmplitudes() {
		// The amplitudes are written over ftRe itself.
		return getAmplitudes(ftRe);
	}

	public int[] getPowerSpectrum(int res[]) {
		int re2, im2;
		int lz, nrBits;
		int shiftFactor = 0;
		lz = Integer.numberOfLeadingZeros(accumulator);
		nrBits = 32 - lz;
		shiftFactor = nrBits - 15;
		if (shiftFactor < 0) {
			shiftFactor = 0;
		}
		re2 = ftRe[0] >> shiftFactor;
		re2 *= re2;
		im2 = ftIm[0] >> shiftFactor;
		// Power is re squared plus im squared, halved; unlike getAmplitudes, it is not divided by
		// senzitivityAdjust.
		res[0] = (im2 * im2 + re2 )>> 1;
		for (int i = 1; i < ftRe.length / 2; i++) {
			re2 = ftRe[i] >> shiftFactor;
			re2 *= re2;
			im2 = ftIm[i] >> shiftFactor;
			res[i] = (im2 * im2 + re2)>> 1;
			res[res.length - i] = res[i];
		}
		res[res.length/2]=res[res.length/2-1];
		return res;
	}

	public int[] getPowerSpectrum() {
		return getPowerSpectrum(ftRe);
	}

	public int[] getRe() {
		// Returns the working buffer itself, which the next transform overwrites.
		return ftRe;
	}

	public int[] getIm() {
		return ftIm;
	}

	public void setSenzitivityAdjustFactor(int s) {
		senzitivityAdjustInitValue = ftRe.length / 4;
		// Each step of s removes a tenth of a quarter length: for 1024 samples, s = 2 gives 256 -
		// 2 * 25 = 206. It takes effect at the next fourier or ifourier, which reload
		// senzitivityAdjust from it.
		senzitivityAdjustInitValue -= senzitivityAdjustInitValue / 10 * s;
	}

	public int getMaxAmplitude() {
		// Largest value over bins 0 to n/2 - 1 from the last getAmplitudes call.
		return maxAmplitude;
	}

}
