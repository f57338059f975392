/*
 * Builds fixed-size frames for the optical power commands, with the same header, length, checksum
 * and 0xEE 0xFF tail as CommandBuilder. Command 0x08 carries a one-byte parameter, 0x09 a single
 * zero parameter byte, and 0x07 a wavelength code. PonProtocol decodes the 0x08 and 0x09 replies
 * and maps the same wavelength codes back to nanometre strings.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class OpticalCommandBuilder {

	public static byte[] buildPonControlCommand(int OKorNot) {
		// 14 bytes. Byte 8 is 0x01, byte 9 is the masked low byte of OKorNot, and the checksum
		// covers bytes 0 to 9.
		byte[] order_byte = new byte[14];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0E;
		order_byte[7] = (byte) 0x08;
		order_byte[8] = (byte) 0x01;
		order_byte[9] = (byte) (OKorNot & 0xff);
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7], order_byte[8], order_byte[9] };
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[10] = check[0];
		order_byte[11] = check[1];
		order_byte[12] = (byte) 0xEE;
		order_byte[13] = (byte) 0xFF;
		return order_byte;
	}

	public static byte[] buildPonQueryCommand() {
		// At 13 bytes, byte 6 is 0x0D. Byte 8 is a single zero parameter and the checksum covers
		// bytes 0 to 8.
		byte[] order_byte = new byte[13];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0D;
		order_byte[7] = (byte) 0x09;
		// The expression is the int constant 0, which fits a byte without a cast.
		order_byte[8] = (byte) 0x00 & 0xff;
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7], order_byte[8] };
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[9] = check[0];
		order_byte[10] = check[1];
		order_byte[11] = (byte) 0xEE;
		order_byte[12] = (byte) 0xFF;
		return order_byte;
	}

	public static byte[] buildWaveLengthCommand(
			SpeedTestOpenApi.OpticalParamWaveLength wavelen) {
		// Stays 0, the 850 code, when wavelen is null or matches none of the listed values.
		byte byteWave = 0;
		byte[] order_byte = new byte[14];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0E;
		order_byte[7] = (byte) 0x07;
		order_byte[8] = (byte) 0x01;

		// The codes do not follow wavelength order: 850 is 0, 1300 is 1, 1310 is 2, 1490 is 3,
		// 1550 is 4 and 1577 is 5. PonProtocol decodes with the same table.
		if (wavelen == SpeedTestOpenApi.OpticalParamWaveLength.waveLength_1310) {
			byteWave = 2;
		} else if (wavelen == SpeedTestOpenApi.OpticalParamWaveLength.waveLength_850) {
			byteWave = 0;
		} else if (wavelen == SpeedTestOpenApi.OpticalParamWaveLength.waveLength_1300) {
			byteWave = 1;
		} else if (wavelen == SpeedTestOpenApi.OpticalParamWaveLength.waveLength_1490) {
			byteWave = 3;
		} else if (wavelen == SpeedTestOpenApi.OpticalParamWaveLength.waveLength_1550) {
			byteWave = 4;
		} else if (wavelen == SpeedTestOpenApi.OpticalParamWaveLength.waveLength_1577) {
			byteWave = 5;
		}
		order_byte[9] = (byte) (byteWave & 0xff);
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7], order_byte[8], order_byte[9] };
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[10] = check[0];
		order_byte[11] = check[1];
		order_byte[12] = (byte) 0xEE;
		order_byte[13] = (byte) 0xFF;
		return order_byte;
	}
}
