/*
 * Turns the service data of a BLE scan result into an Eddystone holding a UID hex string, a
 * decoded URL or TLM telemetry, chosen by the first frame-type byte. createEddyStone fetches the
 * bytes, parseEddystone dispatches on them, and each parse method fills one field of the same new
 * object.
 */
package com.midarel.beacon.kit;

import com.android.scanner.ScanBLEResult;
import com.android.scanner.a;

class Eddystone {
	private static final int DATA_START_INDEX = 0;

	TLM tlm;
	String uid;
	String url;

	/**
	 * Returns null when no service data is found or the frame type is not one of the three
	 * handled.
	 */
	static Eddystone createEddyStone(ScanBLEResult scanResult) {
		byte[] FEAAData = null;
		Eddystone eddystone = null;
		if (scanResult.b().b() != null) {
			// Service data of the Eddystone 16-bit service UUID
			FEAAData = scanResult.b().a(a.a("FEAA"));
			if (FEAAData != null) {
				eddystone = parseEddystone(FEAAData);
			}
		}

		return eddystone;
	}

	private static Eddystone parseEddystone(byte[] FEAAData) {
		// An empty array has no frame-type byte, so nothing is built.
		if (FEAAData.length < DATA_START_INDEX + 1) {
			return null;
		}

		int frameType = FEAAData[DATA_START_INDEX] & 0xFF;

		Eddystone eddystone = new Eddystone();
		switch (frameType) {
		case 0x00:
			parseUID(eddystone, FEAAData);
			break;

		case 0x10:
			parseURL(eddystone, FEAAData);
			break;

		case 0x20:
			parseTLM(eddystone, FEAAData);
			break;

		default:
			eddystone = null;
			break;
		}

		return eddystone;
	}

	private static void parseTLM(Eddystone eddystone, byte[] FEAAData) {
		TLM tlm = new TLM();

		// A frame shorter than 14 bytes, or a TLM version other than 0, leaves tlm null while
		// parseEddystone still returns the Eddystone.
		if (FEAAData.length < DATA_START_INDEX + 14) {
			return;
		}

		int tlmVersion = FEAAData[DATA_START_INDEX + 1];

		switch (tlmVersion) {
		case 0x00:
			// Big-endian unsigned 16-bit value: bytes 0x0B 0xB8 give 3000.
			tlm.battery = ((FEAAData[DATA_START_INDEX + 2] & 0xFF) << 8) + (FEAAData[DATA_START_INDEX + 3] & 0xFF);

			// Signed 8.8 fixed point in 1/256 degrees: the high byte keeps its sign, 0xFF 0x80 gives -128.
			tlm.temperature = (FEAAData[DATA_START_INDEX + 4] << 8) + (FEAAData[DATA_START_INDEX + 5] & 0xFF);

			// Both counters are read as four bytes, most significant first.
			tlm.advCount = ((FEAAData[DATA_START_INDEX + 6] & 0xFF) << 24) + ((FEAAData[DATA_START_INDEX + 7] & 0xFF) << 16) + ((FEAAData[DATA_START_INDEX + 8] & 0xFF) << 8) + (FEAAData[DATA_START_INDEX + 9] & 0xFF);

			tlm.startTime = ((FEAAData[DATA_START_INDEX + 10] & 0xFF) << 24) + ((FEAAData[DATA_START_INDEX + 11] & 0xFF) << 16) + ((FEAAData[DATA_START_INDEX + 12] & 0xFF) << 8) + (FEAAData[DATA_START_INDEX + 13] & 0xFF);

			eddystone.tlm = tlm;
			break;

		default:
			break;

		}
	}

	private static void parseUID(Eddystone eddystone, byte[] FEAAData) {
		byte[] rawUid = new byte[16];
		// Needs 18 bytes; bytes 2 to 17 become the UID, and anything after them is ignored.
		if (FEAAData.length < DATA_START_INDEX + 2 + rawUid.length) {
			return;
		}
		System.arraycopy(FEAAData, DATA_START_INDEX + 2, rawUid, 0, rawUid.length);
		eddystone.uid = MidarelUtils.bytesToHex(rawUid);
	}

	private static void parseURL(Eddystone eddystone, byte[] FEAAData) {
		if (FEAAData.length < DATA_START_INDEX + 2) {
			return;
		}
		// Everything from byte 2 to the end is the encoded URL, so a 2-byte frame yields an empty
		// array.
		byte[] rawUrl = new byte[FEAAData.length - 2];
		System.arraycopy(FEAAData, DATA_START_INDEX + 2, rawUrl, 0, rawUrl.length);
		eddystone.url = MidarelUtils.decodeUrl(rawUrl);
	}

}
