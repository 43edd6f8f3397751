/*
 * Encrypts text into uppercase hex and decrypts such hex back into text, using a table-driven
 * DES-style Feistel transform on 8-byte blocks. Both public methods pass their bytes to desCrypt.
 * desCrypt first rebuilds the 32-entry subkeys array from the key field. It then zero-pads the
 * input and, for each block, runs an initial bit shuffle, sixteen rounds driven by roundTables,
 * and the mirrored shuffle. Encryption gathers each finished block as 16 hex characters, while
 * decryption reads the raw output bytes and cuts them at the first zero byte. The static tables
 * are built once at class load and only read afterwards, and every block is transformed on its own
 * without input from the block before it.
 */
package com.lanmevo.emtp.impl.des;

/**
 * 字符串DES加解密工具类
 */
public final class DesCipher {

	/**
	 * Round keys, rebuilt from key at the start of every desCrypt call, so a change to key takes
	 * effect on the next call. There are two ints per round for 16 rounds, stored in schedule
	 * order. Encryption reads them forward, and decryption reads them in reversed pairs.
	 */
	protected int[] subkeys = new int[32];
	/**
	 * prevLeft and prevRight receive the halves of the last block desCrypt produced, copied back
	 * at the end of each call. They are never fed into the next block, so they only record the
	 * latest result.
	 */
	protected int prevLeft = 0;
	protected int prevRight = 0;
	/**
	 * desCrypt reads only indices 0 to 7 of this array, so it must hold at least 8 bytes or the
	 * key schedule throws ArrayIndexOutOfBoundsException. The bytes come from the platform default
	 * charset.
	 */
	public byte[] key = "KEY_PLACEHOLDER".substring(0, 8).getBytes();
	
	/**
	 * Eight lookup tables of 64 ints each, indexed by a 6-bit value. In each round desCrypt ORs
	 * one entry from every table and XORs the combined value into one half of the block.
	 * Even-numbered tables take the bytes of the half rotated right by 3, and odd-numbered tables
	 * take the bytes of the half rotated left by 1.
	 */
	static final int[][] roundTables;
	/**
	 * Eight 64-entry tables read only by the key schedule. In each round, tables 0 to 3 are
	 * indexed from the left 28-bit key half and ORed into one int. Tables 4 to 7 are indexed from
	 * the right half and ORed into a second int. Those two ints are then repacked into two
	 * subkeys.
	 */
	static final int[][] keyScheduleTables;

	static {
		// Tables are filled in local arrays and assigned to the final fields only once complete.
		// Any slot not set below keeps the int default of 0, for example round0[1] and round0[28].
		int[][] tables = new int[8][];

		// Entries for roundTables[0], looked up with the low 6 bits of the top byte of the
		// right-rotated half.
		int[] round0 = new int[64];
		round0[0] = 8421888;
		round0[2] = 32768;
		round0[3] = 8421890;
		round0[4] = 8421378;
		round0[5] = 33282;
		round0[6] = 2;
		round0[7] = 32768;
		round0[8] = 512;
		round0[9] = 8421888;
		round0[10] = 8421890;
		round0[11] = 512;
		round0[12] = 8389122;
		round0[13] = 8421378;
		round0[14] = 8388608;
		round0[15] = 2;
		round0[16] = 514;
		round0[17] = 8389120;
		round0[18] = 8389120;
		round0[19] = 33280;
		round0[20] = 33280;
		round0[21] = 8421376;
		round0[22] = 8421376;
		round0[23] = 8389122;
		round0[24] = 32770;
		round0[25] = 8388610;
		round0[26] = 8388610;
		round0[27] = 32770;
		round0[29] = 514;
		round0[30] = 33282;
		round0[31] = 8388608;
		round0[32] = 32768;
		round0[33] = 8421890;
		round0[34] = 2;
		round0[35] = 8421376;
		round0[36] = 8421888;
		round0[37] = 8388608;
		round0[38] = 8388608;
		round0[39] = 512;
		round0[40] = 8421378;
		round0[41] = 32768;
		round0[42] = 33280;
		round0[43] = 8388610;
		round0[44] = 512;
		round0[45] = 2;
		round0[46] = 8389122;
		round0[47] = 33282;
		round0[48] = 8421890;
		round0[49] = 32770;
		round0[50] = 8421376;
		round0[51] = 8389122;
		round0[52] = 8388610;
		round0[53] = 514;
		round0[54] = 33282;
		round0[55] = 8421888;
		round0[56] = 514;
		round0[57] = 8389120;
		round0[58] = 8389120;
		round0[60] = 32770;
		round0[61] = 33280;
		round0[63] = 8421378;
		tables[0] = round0;

		// Entries for roundTables[1], looked up with the low 6 bits of the top byte of the
		// left-rotated half.
		int[] round1 = new int[64];
		round1[0] = 1074282512;
		round1[1] = 1073758208;
		round1[2] = 16384;
		round1[3] = 540688;
		round1[4] = 524288;
		round1[5] = 16;
		round1[6] = 1074266128;
		round1[7] = 1073758224;
		round1[8] = 1073741840;
		round1[9] = 1074282512;
		round1[10] = 1074282496;
		round1[11] = 1073741824;
		round1[12] = 1073758208;
		round1[13] = 524288;
		round1[14] = 16;
		round1[15] = 1074266128;
		round1[16] = 540672;
		round1[17] = 524304;
		round1[18] = 1073758224;
		round1[20] = 1073741824;
		round1[21] = 16384;
		round1[22] = 540688;
		round1[23] = 1074266112;
		round1[24] = 524304;
		round1[25] = 1073741840;
		round1[27] = 540672;
		round1[28] = 16400;
		round1[29] = 1074282496;
		round1[30] = 1074266112;
		round1[31] = 16400;
		round1[33] = 540688;
		round1[34] = 1074266128;
		round1[35] = 524288;
		round1[36] = 1073758224;
		round1[37] = 1074266112;
		round1[38] = 1074282496;
		round1[39] = 16384;
		round1[40] = 1074266112;
		round1[41] = 1073758208;
		round1[42] = 16;
		round1[43] = 1074282512;
		round1[44] = 540688;
		round1[45] = 16;
		round1[46] = 16384;
		round1[47] = 1073741824;
		round1[48] = 16400;
		round1[49] = 1074282496;
		round1[50] = 524288;
		round1[51] = 1073741840;
		round1[52] = 524304;
		round1[53] = 1073758224;
		round1[54] = 1073741840;
		round1[55] = 524304;
		round1[56] = 540672;
		round1[58] = 1073758208;
		round1[59] = 16400;
		round1[60] = 1073741824;
		round1[61] = 1074266128;
		round1[62] = 1074282512;
		round1[63] = 540672;
		tables[1] = round1;

		// Entries for roundTables[2], indexed by bits 16 to 21 of the right-rotated half.
		int[] round2 = new int[64];
		round2[0] = 260;
		round2[1] = 67174656;
		round2[3] = 67174404;
		round2[4] = 67109120;
		round2[6] = 65796;
		round2[7] = 67109120;
		round2[8] = 65540;
		round2[9] = 67108868;
		round2[10] = 67108868;
		round2[11] = 65536;
		round2[12] = 67174660;
		round2[13] = 65540;
		round2[14] = 67174400;
		round2[15] = 260;
		round2[16] = 67108864;
		round2[17] = 4;
		round2[18] = 67174656;
		round2[19] = 256;
		round2[20] = 65792;
		round2[21] = 67174400;
		round2[22] = 67174404;
		round2[23] = 65796;
		round2[24] = 67109124;
		round2[25] = 65792;
		round2[26] = 65536;
		round2[27] = 67109124;
		round2[28] = 4;
		round2[29] = 67174660;
		round2[30] = 256;
		round2[31] = 67108864;
		round2[32] = 67174656;
		round2[33] = 67108864;
		round2[34] = 65540;
		round2[35] = 260;
		round2[36] = 65536;
		round2[37] = 67174656;
		round2[38] = 67109120;
		round2[40] = 256;
		round2[41] = 65540;
		round2[42] = 67174660;
		round2[43] = 67109120;
		round2[44] = 67108868;
		round2[45] = 256;
		round2[47] = 67174404;
		round2[48] = 67109124;
		round2[49] = 65536;
		round2[50] = 67108864;
		round2[51] = 67174660;
		round2[52] = 4;
		round2[53] = 65796;
		round2[54] = 65792;
		round2[55] = 67108868;
		round2[56] = 67174400;
		round2[57] = 67109124;
		round2[58] = 260;
		round2[59] = 67174400;
		round2[60] = 65796;
		round2[61] = 4;
		round2[62] = 67174404;
		round2[63] = 65792;
		tables[2] = round2;

		// Entries for roundTables[3], indexed by bits 16 to 21 of the left-rotated half.
		int[] round3 = new int[64];
		round3[0] = -2143285248;
		round3[1] = -2147479488;
		round3[2] = -2147479488;
		round3[3] = 64;
		round3[4] = 4198464;
		round3[5] = -2143289280;
		round3[6] = -2143289344;
		round3[7] = -2147479552;
		round3[9] = 4198400;
		round3[10] = 4198400;
		round3[11] = -2143285184;
		round3[12] = -2147483584;
		round3[14] = 4194368;
		round3[15] = -2143289344;
		round3[16] = -2147483648;
		round3[17] = 4096;
		round3[18] = 4194304;
		round3[19] = -2143285248;
		round3[20] = 64;
		round3[21] = 4194304;
		round3[22] = -2147479552;
		round3[23] = 4160;
		round3[24] = -2143289280;
		round3[25] = -2147483648;
		round3[26] = 4160;
		round3[27] = 4194368;
		round3[28] = 4096;
		round3[29] = 4198464;
		round3[30] = -2143285184;
		round3[31] = -2147483584;
		round3[32] = 4194368;
		round3[33] = -2143289344;
		round3[34] = 4198400;
		round3[35] = -2143285184;
		round3[36] = -2147483584;
		round3[39] = 4198400;
		round3[40] = 4160;
		round3[41] = 4194368;
		round3[42] = -2143289280;
		round3[43] = -2147483648;
		round3[44] = -2143285248;
		round3[45] = -2147479488;
		round3[46] = -2147479488;
		round3[47] = 64;
		round3[48] = -2143285184;
		round3[49] = -2147483584;
		round3[50] = -2147483648;
		round3[51] = 4096;
		round3[52] = -2143289344;
		round3[53] = -2147479552;
		round3[54] = 4198464;
		round3[55] = -2143289280;
		round3[56] = -2147479552;
		round3[57] = 4160;
		round3[58] = 4194304;
		round3[59] = -2143285248;
		round3[60] = 64;
		round3[61] = 4194304;
		round3[62] = 4096;
		round3[63] = 4198464;
		tables[3] = round3;

		// Entries for roundTables[4], indexed by bits 8 to 13 of the right-rotated half.
		int[] round4 = new int[64];
		round4[0] = 128;
		round4[1] = 17039488;
		round4[2] = android.R.string.cancel;
		round4[3] = 553648256;
		round4[4] = 262144;
		round4[5] = 128;
		round4[6] = 536870912;
		round4[7] = android.R.string.cancel;
		round4[8] = 537133184;
		round4[9] = 262144;
		round4[10] = 16777344;
		round4[11] = 537133184;
		round4[12] = 553648256;
		round4[13] = 553910272;
		round4[14] = 262272;
		round4[15] = 536870912;
		round4[16] = 16777216;
		round4[17] = 537133056;
		round4[18] = 537133056;
		round4[20] = 536871040;
		round4[21] = 553910400;
		round4[22] = 553910400;
		round4[23] = 16777344;
		round4[24] = 553910272;
		round4[25] = 536871040;
		round4[27] = 553648128;
		round4[28] = 17039488;
		round4[29] = 16777216;
		round4[30] = 553648128;
		round4[31] = 262272;
		round4[32] = 262144;
		round4[33] = 553648256;
		round4[34] = 128;
		round4[35] = 16777216;
		round4[36] = 536870912;
		round4[37] = android.R.string.cancel;
		round4[38] = 553648256;
		round4[39] = 537133184;
		round4[40] = 16777344;
		round4[41] = 536870912;
		round4[42] = 553910272;
		round4[43] = 17039488;
		round4[44] = 537133184;
		round4[45] = 128;
		round4[46] = 16777216;
		round4[47] = 553910272;
		round4[48] = 553910400;
		round4[49] = 262272;
		round4[50] = 553648128;
		round4[51] = 553910400;
		round4[52] = android.R.string.cancel;
		round4[54] = 537133056;
		round4[55] = 553648128;
		round4[56] = 262272;
		round4[57] = 16777344;
		round4[58] = 536871040;
		round4[59] = 262144;
		round4[61] = 537133056;
		round4[62] = 17039488;
		round4[63] = 536871040;
		tables[4] = round4;

		// Entries for roundTables[5], indexed by bits 8 to 13 of the left-rotated half.
		int[] round5 = new int[64];
		round5[0] = 268435464;
		round5[1] = 270532608;
		round5[2] = 8192;
		round5[3] = 270540808;
		round5[4] = 270532608;
		round5[5] = 8;
		round5[6] = 270540808;
		round5[7] = 2097152;
		round5[8] = 268443648;
		round5[9] = 2105352;
		round5[10] = 2097152;
		round5[11] = 268435464;
		round5[12] = 2097160;
		round5[13] = 268443648;
		round5[14] = 268435456;
		round5[15] = 8200;
		round5[17] = 2097160;
		round5[18] = 268443656;
		round5[19] = 8192;
		round5[20] = 2105344;
		round5[21] = 268443656;
		round5[22] = 8;
		round5[23] = 270532616;
		round5[24] = 270532616;
		round5[26] = 2105352;
		round5[27] = 270540800;
		round5[28] = 8200;
		round5[29] = 2105344;
		round5[30] = 270540800;
		round5[31] = 268435456;
		round5[32] = 268443648;
		round5[33] = 8;
		round5[34] = 270532616;
		round5[35] = 2105344;
		round5[36] = 270540808;
		round5[37] = 2097152;
		round5[38] = 8200;
		round5[39] = 268435464;
		round5[40] = 2097152;
		round5[41] = 268443648;
		round5[42] = 268435456;
		round5[43] = 8200;
		round5[44] = 268435464;
		round5[45] = 270540808;
		round5[46] = 2105344;
		round5[47] = 270532608;
		round5[48] = 2105352;
		round5[49] = 270540800;
		round5[51] = 270532616;
		round5[52] = 8;
		round5[53] = 8192;
		round5[54] = 270532608;
		round5[55] = 2105352;
		round5[56] = 8192;
		round5[57] = 2097160;
		round5[58] = 268443656;
		round5[60] = 270540800;
		round5[61] = 268435456;
		round5[62] = 2097160;
		round5[63] = 268443656;
		tables[5] = round5;

		// Entries for roundTables[6], indexed by the low 6 bits of the right-rotated half.
		int[] round6 = new int[64];
		round6[0] = 1048576;
		round6[1] = 34603009;
		round6[2] = 33555457;
		round6[4] = 1024;
		round6[5] = 33555457;
		round6[6] = 1049601;
		round6[7] = 34604032;
		round6[8] = 34604033;
		round6[9] = 1048576;
		round6[11] = 33554433;
		round6[12] = 1;
		round6[13] = 33554432;
		round6[14] = 34603009;
		round6[15] = 1025;
		round6[16] = 33555456;
		round6[17] = 1049601;
		round6[18] = 1048577;
		round6[19] = 33555456;
		round6[20] = 33554433;
		round6[21] = 34603008;
		round6[22] = 34604032;
		round6[23] = 1048577;
		round6[24] = 34603008;
		round6[25] = 1024;
		round6[26] = 1025;
		round6[27] = 34604033;
		round6[28] = 1049600;
		round6[29] = 1;
		round6[30] = 33554432;
		round6[31] = 1049600;
		round6[32] = 33554432;
		round6[33] = 1049600;
		round6[34] = 1048576;
		round6[35] = 33555457;
		round6[36] = 33555457;
		round6[37] = 34603009;
		round6[38] = 34603009;
		round6[39] = 1;
		round6[40] = 1048577;
		round6[41] = 33554432;
		round6[42] = 33555456;
		round6[43] = 1048576;
		round6[44] = 34604032;
		round6[45] = 1025;
		round6[46] = 1049601;
		round6[47] = 34604032;
		round6[48] = 1025;
		round6[49] = 33554433;
		round6[50] = 34604033;
		round6[51] = 34603008;
		round6[52] = 1049600;
		round6[54] = 1;
		round6[55] = 34604033;
		round6[57] = 1049601;
		round6[58] = 34603008;
		round6[59] = 1024;
		round6[60] = 33554433;
		round6[61] = 33555456;
		round6[62] = 1024;
		round6[63] = 1048577;
		tables[6] = round6;

		// Entries for roundTables[7], indexed by the low 6 bits of the left-rotated half.
		int[] round7 = new int[64];
		round7[0] = 134219808;
		round7[1] = 2048;
		round7[2] = 131072;
		round7[3] = 134350880;
		round7[4] = 134217728;
		round7[5] = 134219808;
		round7[6] = 32;
		round7[7] = 134217728;
		round7[8] = 131104;
		round7[9] = 134348800;
		round7[10] = 134350880;
		round7[11] = 133120;
		round7[12] = 134350848;
		round7[13] = 133152;
		round7[14] = 2048;
		round7[15] = 32;
		round7[16] = 134348800;
		round7[17] = 134217760;
		round7[18] = 134219776;
		round7[19] = 2080;
		round7[20] = 133120;
		round7[21] = 131104;
		round7[22] = 134348832;
		round7[23] = 134350848;
		round7[24] = 2080;
		round7[27] = 134348832;
		round7[28] = 134217760;
		round7[29] = 134219776;
		round7[30] = 133152;
		round7[31] = 131072;
		round7[32] = 133152;
		round7[33] = 131072;
		round7[34] = 134350848;
		round7[35] = 2048;
		round7[36] = 32;
		round7[37] = 134348832;
		round7[38] = 2048;
		round7[39] = 133152;
		round7[40] = 134219776;
		round7[41] = 32;
		round7[42] = 134217760;
		round7[43] = 134348800;
		round7[44] = 134348832;
		round7[45] = 134217728;
		round7[46] = 131072;
		round7[47] = 134219808;
		round7[49] = 134350880;
		round7[50] = 131104;
		round7[51] = 134217760;
		round7[52] = 134348800;
		round7[53] = 134219776;
		round7[54] = 134219808;
		round7[56] = 134350880;
		round7[57] = 133120;
		round7[58] = 133120;
		round7[59] = 2080;
		round7[60] = 2080;
		round7[61] = 131104;
		round7[62] = 134217728;
		round7[63] = 134350848;
		tables[7] = round7;

		roundTables = tables;

		int[][] keyTables = new int[8][];

		// Entries for keyScheduleTables[0], indexed by bits 22 to 27 of the left key half; index 0
		// stays 0.
		int[] keyRow0 = new int[64];
		keyRow0[1] = 262144;
		keyRow0[2] = 16777216;
		keyRow0[3] = android.R.string.cancel;
		keyRow0[4] = 1024;
		keyRow0[5] = 263168;
		keyRow0[6] = 16778240;
		keyRow0[7] = 17040384;
		keyRow0[8] = 2097152;
		keyRow0[9] = 2359296;
		keyRow0[10] = 18874368;
		keyRow0[11] = 19136512;
		keyRow0[12] = 2098176;
		keyRow0[13] = 2360320;
		keyRow0[14] = 18875392;
		keyRow0[15] = 19137536;
		keyRow0[16] = 1;
		keyRow0[17] = 262145;
		keyRow0[18] = 16777217;
		keyRow0[19] = android.R.string.copy;
		keyRow0[20] = 1025;
		keyRow0[21] = 263169;
		keyRow0[22] = 16778241;
		keyRow0[23] = 17040385;
		keyRow0[24] = 2097153;
		keyRow0[25] = 2359297;
		keyRow0[26] = 18874369;
		keyRow0[27] = 19136513;
		keyRow0[28] = 2098177;
		keyRow0[29] = 2360321;
		keyRow0[30] = 18875393;
		keyRow0[31] = 19137537;
		keyRow0[32] = 33554432;
		keyRow0[33] = 33816576;
		keyRow0[34] = 50331648;
		keyRow0[35] = 50593792;
		keyRow0[36] = 33555456;
		keyRow0[37] = 33817600;
		keyRow0[38] = 50332672;
		keyRow0[39] = 50594816;
		keyRow0[40] = 35651584;
		keyRow0[41] = 35913728;
		keyRow0[42] = 52428800;
		keyRow0[43] = 52690944;
		keyRow0[44] = 35652608;
		keyRow0[45] = 35914752;
		keyRow0[46] = 52429824;
		keyRow0[47] = 52691968;
		keyRow0[48] = 33554433;
		keyRow0[49] = 33816577;
		keyRow0[50] = 50331649;
		keyRow0[51] = 50593793;
		keyRow0[52] = 33555457;
		keyRow0[53] = 33817601;
		keyRow0[54] = 50332673;
		keyRow0[55] = 50594817;
		keyRow0[56] = 35651585;
		keyRow0[57] = 35913729;
		keyRow0[58] = 52428801;
		keyRow0[59] = 52690945;
		keyRow0[60] = 35652609;
		keyRow0[61] = 35914753;
		keyRow0[62] = 52429825;
		keyRow0[63] = 52691969;
		keyTables[0] = keyRow0;

		// Entries for keyScheduleTables[1], indexed by left key bits 20 to 21 placed above bits 15
		// to 18.
		int[] keyRow1 = new int[64];
		keyRow1[1] = 2;
		keyRow1[2] = 2048;
		keyRow1[3] = 2050;
		keyRow1[4] = 134217728;
		keyRow1[5] = 134217730;
		keyRow1[6] = 134219776;
		keyRow1[7] = 134219778;
		keyRow1[8] = 65536;
		keyRow1[9] = 65538;
		keyRow1[10] = 67584;
		keyRow1[11] = 67586;
		keyRow1[12] = 134283264;
		keyRow1[13] = 134283266;
		keyRow1[14] = 134285312;
		keyRow1[15] = 134285314;
		keyRow1[16] = 256;
		keyRow1[17] = 258;
		keyRow1[18] = 2304;
		keyRow1[19] = 2306;
		keyRow1[20] = 134217984;
		keyRow1[21] = 134217986;
		keyRow1[22] = 134220032;
		keyRow1[23] = 134220034;
		keyRow1[24] = 65792;
		keyRow1[25] = 65794;
		keyRow1[26] = 67840;
		keyRow1[27] = 67842;
		keyRow1[28] = 134283520;
		keyRow1[29] = 134283522;
		keyRow1[30] = 134285568;
		keyRow1[31] = 134285570;
		keyRow1[32] = 16;
		keyRow1[33] = 18;
		keyRow1[34] = 2064;
		keyRow1[35] = 2066;
		keyRow1[36] = 134217744;
		keyRow1[37] = 134217746;
		keyRow1[38] = 134219792;
		keyRow1[39] = 134219794;
		keyRow1[40] = 65552;
		keyRow1[41] = 65554;
		keyRow1[42] = 67600;
		keyRow1[43] = 67602;
		keyRow1[44] = 134283280;
		keyRow1[45] = 134283282;
		keyRow1[46] = 134285328;
		keyRow1[47] = 134285330;
		keyRow1[48] = 272;
		keyRow1[49] = 274;
		keyRow1[50] = 2320;
		keyRow1[51] = 2322;
		keyRow1[52] = 134218000;
		keyRow1[53] = 134218002;
		keyRow1[54] = 134220048;
		keyRow1[55] = 134220050;
		keyRow1[56] = 65808;
		keyRow1[57] = 65810;
		keyRow1[58] = 67856;
		keyRow1[59] = 67858;
		keyRow1[60] = 134283536;
		keyRow1[61] = 134283538;
		keyRow1[62] = 134285584;
		keyRow1[63] = 134285586;
		keyTables[1] = keyRow1;

		// Entries for keyScheduleTables[2], indexed by left key bits 11 to 14 placed above bits 8
		// to 9.
		int[] keyRow2 = new int[64];
		keyRow2[1] = 4;
		keyRow2[2] = 4096;
		keyRow2[3] = 4100;
		keyRow2[4] = 268435456;
		keyRow2[5] = 268435460;
		keyRow2[6] = 268439552;
		keyRow2[7] = 268439556;
		keyRow2[8] = 32;
		keyRow2[9] = 36;
		keyRow2[10] = 4128;
		keyRow2[11] = 4132;
		keyRow2[12] = 268435488;
		keyRow2[13] = 268435492;
		keyRow2[14] = 268439584;
		keyRow2[15] = 268439588;
		keyRow2[16] = 524288;
		keyRow2[17] = 524292;
		keyRow2[18] = 528384;
		keyRow2[19] = 528388;
		keyRow2[20] = 268959744;
		keyRow2[21] = 268959748;
		keyRow2[22] = 268963840;
		keyRow2[23] = 268963844;
		keyRow2[24] = 524320;
		keyRow2[25] = 524324;
		keyRow2[26] = 528416;
		keyRow2[27] = 528420;
		keyRow2[28] = 268959776;
		keyRow2[29] = 268959780;
		keyRow2[30] = 268963872;
		keyRow2[31] = 268963876;
		keyRow2[32] = 536870912;
		keyRow2[33] = 536870916;
		keyRow2[34] = 536875008;
		keyRow2[35] = 536875012;
		keyRow2[36] = 805306368;
		keyRow2[37] = 805306372;
		keyRow2[38] = 805310464;
		keyRow2[39] = 805310468;
		keyRow2[40] = 536870944;
		keyRow2[41] = 536870948;
		keyRow2[42] = 536875040;
		keyRow2[43] = 536875044;
		keyRow2[44] = 805306400;
		keyRow2[45] = 805306404;
		keyRow2[46] = 805310496;
		keyRow2[47] = 805310500;
		keyRow2[48] = 537395200;
		keyRow2[49] = 537395204;
		keyRow2[50] = 537399296;
		keyRow2[51] = 537399300;
		keyRow2[52] = 805830656;
		keyRow2[53] = 805830660;
		keyRow2[54] = 805834752;
		keyRow2[55] = 805834756;
		keyRow2[56] = 537395232;
		keyRow2[57] = 537395236;
		keyRow2[58] = 537399328;
		keyRow2[59] = 537399332;
		keyRow2[60] = 805830688;
		keyRow2[61] = 805830692;
		keyRow2[62] = 805834784;
		keyRow2[63] = 805834788;
		keyTables[2] = keyRow2;

		// Entries for keyScheduleTables[3], indexed by left key bit 7, then bits 4 to 5, then bits
		// 0 to 2.
		int[] keyRow3 = new int[64];
		keyRow3[1] = 1048576;
		keyRow3[2] = 8;
		keyRow3[3] = 1048584;
		keyRow3[4] = 512;
		keyRow3[5] = 1049088;
		keyRow3[6] = 520;
		keyRow3[7] = 1049096;
		keyRow3[8] = 67108864;
		keyRow3[9] = 68157440;
		keyRow3[10] = 67108872;
		keyRow3[11] = 68157448;
		keyRow3[12] = 67109376;
		keyRow3[13] = 68157952;
		keyRow3[14] = 67109384;
		keyRow3[15] = 68157960;
		keyRow3[16] = 8192;
		keyRow3[17] = 1056768;
		keyRow3[18] = 8200;
		keyRow3[19] = 1056776;
		keyRow3[20] = 8704;
		keyRow3[21] = 1057280;
		keyRow3[22] = 8712;
		keyRow3[23] = 1057288;
		keyRow3[24] = 67117056;
		keyRow3[25] = 68165632;
		keyRow3[26] = 67117064;
		keyRow3[27] = 68165640;
		keyRow3[28] = 67117568;
		keyRow3[29] = 68166144;
		keyRow3[30] = 67117576;
		keyRow3[31] = 68166152;
		keyRow3[32] = 131072;
		keyRow3[33] = 1179648;
		keyRow3[34] = 131080;
		keyRow3[35] = 1179656;
		keyRow3[36] = 131584;
		keyRow3[37] = 1180160;
		keyRow3[38] = 131592;
		keyRow3[39] = 1180168;
		keyRow3[40] = 67239936;
		keyRow3[41] = 68288512;
		keyRow3[42] = 67239944;
		keyRow3[43] = 68288520;
		keyRow3[44] = 67240448;
		keyRow3[45] = 68289024;
		keyRow3[46] = 67240456;
		keyRow3[47] = 68289032;
		keyRow3[48] = 139264;
		keyRow3[49] = 1187840;
		keyRow3[50] = 139272;
		keyRow3[51] = 1187848;
		keyRow3[52] = 139776;
		keyRow3[53] = 1188352;
		keyRow3[54] = 139784;
		keyRow3[55] = 1188360;
		keyRow3[56] = 67248128;
		keyRow3[57] = 68296704;
		keyRow3[58] = 67248136;
		keyRow3[59] = 68296712;
		keyRow3[60] = 67248640;
		keyRow3[61] = 68297216;
		keyRow3[62] = 67248648;
		keyRow3[63] = 68297224;
		keyTables[3] = keyRow3;

		// Entries for keyScheduleTables[4], indexed by bits 22 to 27 of the right key half.
		int[] keyRow4 = new int[64];
		keyRow4[1] = 512;
		keyRow4[2] = 131072;
		keyRow4[3] = 131584;
		keyRow4[4] = 1;
		keyRow4[5] = 513;
		keyRow4[6] = 131073;
		keyRow4[7] = 131585;
		keyRow4[8] = 134217728;
		keyRow4[9] = 134218240;
		keyRow4[10] = 134348800;
		keyRow4[11] = 134349312;
		keyRow4[12] = 134217729;
		keyRow4[13] = 134218241;
		keyRow4[14] = 134348801;
		keyRow4[15] = 134349313;
		keyRow4[16] = 2097152;
		keyRow4[17] = 2097664;
		keyRow4[18] = 2228224;
		keyRow4[19] = 2228736;
		keyRow4[20] = 2097153;
		keyRow4[21] = 2097665;
		keyRow4[22] = 2228225;
		keyRow4[23] = 2228737;
		keyRow4[24] = 136314880;
		keyRow4[25] = 136315392;
		keyRow4[26] = 136445952;
		keyRow4[27] = 136446464;
		keyRow4[28] = 136314881;
		keyRow4[29] = 136315393;
		keyRow4[30] = 136445953;
		keyRow4[31] = 136446465;
		keyRow4[32] = 2;
		keyRow4[33] = 514;
		keyRow4[34] = 131074;
		keyRow4[35] = 131586;
		keyRow4[36] = 3;
		keyRow4[37] = 515;
		keyRow4[38] = 131075;
		keyRow4[39] = 131587;
		keyRow4[40] = 134217730;
		keyRow4[41] = 134218242;
		keyRow4[42] = 134348802;
		keyRow4[43] = 134349314;
		keyRow4[44] = 134217731;
		keyRow4[45] = 134218243;
		keyRow4[46] = 134348803;
		keyRow4[47] = 134349315;
		keyRow4[48] = 2097154;
		keyRow4[49] = 2097666;
		keyRow4[50] = 2228226;
		keyRow4[51] = 2228738;
		keyRow4[52] = 2097155;
		keyRow4[53] = 2097667;
		keyRow4[54] = 2228227;
		keyRow4[55] = 2228739;
		keyRow4[56] = 136314882;
		keyRow4[57] = 136315394;
		keyRow4[58] = 136445954;
		keyRow4[59] = 136446466;
		keyRow4[60] = 136314883;
		keyRow4[61] = 136315395;
		keyRow4[62] = 136445955;
		keyRow4[63] = 136446467;
		keyTables[4] = keyRow4;

		// Entries for keyScheduleTables[5], indexed by right key bits 19 to 20 placed above bits
		// 14 to 17.
		int[] keyRow5 = new int[64];
		keyRow5[1] = 16;
		keyRow5[2] = 536870912;
		keyRow5[3] = 536870928;
		keyRow5[4] = 1048576;
		keyRow5[5] = 1048592;
		keyRow5[6] = 537919488;
		keyRow5[7] = 537919504;
		keyRow5[8] = 2048;
		keyRow5[9] = 2064;
		keyRow5[10] = 536872960;
		keyRow5[11] = 536872976;
		keyRow5[12] = 1050624;
		keyRow5[13] = 1050640;
		keyRow5[14] = 537921536;
		keyRow5[15] = 537921552;
		keyRow5[16] = 67108864;
		keyRow5[17] = 67108880;
		keyRow5[18] = 603979776;
		keyRow5[19] = 603979792;
		keyRow5[20] = 68157440;
		keyRow5[21] = 68157456;
		keyRow5[22] = 605028352;
		keyRow5[23] = 605028368;
		keyRow5[24] = 67110912;
		keyRow5[25] = 67110928;
		keyRow5[26] = 603981824;
		keyRow5[27] = 603981840;
		keyRow5[28] = 68159488;
		keyRow5[29] = 68159504;
		keyRow5[30] = 605030400;
		keyRow5[31] = 605030416;
		keyRow5[32] = 4;
		keyRow5[33] = 20;
		keyRow5[34] = 536870916;
		keyRow5[35] = 536870932;
		keyRow5[36] = 1048580;
		keyRow5[37] = 1048596;
		keyRow5[38] = 537919492;
		keyRow5[39] = 537919508;
		keyRow5[40] = 2052;
		keyRow5[41] = 2068;
		keyRow5[42] = 536872964;
		keyRow5[43] = 536872980;
		keyRow5[44] = 1050628;
		keyRow5[45] = 1050644;
		keyRow5[46] = 537921540;
		keyRow5[47] = 537921556;
		keyRow5[48] = 67108868;
		keyRow5[49] = 67108884;
		keyRow5[50] = 603979780;
		keyRow5[51] = 603979796;
		keyRow5[52] = 68157444;
		keyRow5[53] = 68157460;
		keyRow5[54] = 605028356;
		keyRow5[55] = 605028372;
		keyRow5[56] = 67110916;
		keyRow5[57] = 67110932;
		keyRow5[58] = 603981828;
		keyRow5[59] = 603981844;
		keyRow5[60] = 68159492;
		keyRow5[61] = 68159508;
		keyRow5[62] = 605030404;
		keyRow5[63] = 605030420;
		keyTables[5] = keyRow5;

		// Entries for keyScheduleTables[6], indexed by bits 7 to 12 of the right key half.
		int[] keyRow6 = new int[64];
		keyRow6[1] = 4096;
		keyRow6[2] = 65536;
		keyRow6[3] = 69632;
		keyRow6[4] = 33554432;
		keyRow6[5] = 33558528;
		keyRow6[6] = 33619968;
		keyRow6[7] = 33624064;
		keyRow6[8] = 32;
		keyRow6[9] = 4128;
		keyRow6[10] = 65568;
		keyRow6[11] = 69664;
		keyRow6[12] = 33554464;
		keyRow6[13] = 33558560;
		keyRow6[14] = 33620000;
		keyRow6[15] = 33624096;
		keyRow6[16] = 262144;
		keyRow6[17] = 266240;
		keyRow6[18] = 327680;
		keyRow6[19] = 331776;
		keyRow6[20] = 33816576;
		keyRow6[21] = 33820672;
		keyRow6[22] = 33882112;
		keyRow6[23] = 33886208;
		keyRow6[24] = 262176;
		keyRow6[25] = 266272;
		keyRow6[26] = 327712;
		keyRow6[27] = 331808;
		keyRow6[28] = 33816608;
		keyRow6[29] = 33820704;
		keyRow6[30] = 33882144;
		keyRow6[31] = 33886240;
		keyRow6[32] = 8192;
		keyRow6[33] = 12288;
		keyRow6[34] = 73728;
		keyRow6[35] = 77824;
		keyRow6[36] = 33562624;
		keyRow6[37] = 33566720;
		keyRow6[38] = 33628160;
		keyRow6[39] = 33632256;
		keyRow6[40] = 8224;
		keyRow6[41] = 12320;
		keyRow6[42] = 73760;
		keyRow6[43] = 77856;
		keyRow6[44] = 33562656;
		keyRow6[45] = 33566752;
		keyRow6[46] = 33628192;
		keyRow6[47] = 33632288;
		keyRow6[48] = 270336;
		keyRow6[49] = 274432;
		keyRow6[50] = 335872;
		keyRow6[51] = 339968;
		keyRow6[52] = 33824768;
		keyRow6[53] = 33828864;
		keyRow6[54] = 33890304;
		keyRow6[55] = 33894400;
		keyRow6[56] = 270368;
		keyRow6[57] = 274464;
		keyRow6[58] = 335904;
		keyRow6[59] = 340000;
		keyRow6[60] = 33824800;
		keyRow6[61] = 33828896;
		keyRow6[62] = 33890336;
		keyRow6[63] = 33894432;
		keyTables[6] = keyRow6;

		// Entries for keyScheduleTables[7], indexed by right key bits 3 to 6 placed above bits 0
		// to 1.
		int[] keyRow7 = new int[64];
		keyRow7[1] = 1024;
		keyRow7[2] = 16777216;
		keyRow7[3] = 16778240;
		keyRow7[4] = 256;
		keyRow7[5] = 1280;
		keyRow7[6] = 16777472;
		keyRow7[7] = 16778496;
		keyRow7[8] = 268435456;
		keyRow7[9] = 268436480;
		keyRow7[10] = 285212672;
		keyRow7[11] = 285213696;
		keyRow7[12] = 268435712;
		keyRow7[13] = 268436736;
		keyRow7[14] = 285212928;
		keyRow7[15] = 285213952;
		keyRow7[16] = 524288;
		keyRow7[17] = 525312;
		keyRow7[18] = android.R.drawable.alert_dark_frame;
		keyRow7[19] = 17302528;
		keyRow7[20] = 524544;
		keyRow7[21] = 525568;
		keyRow7[22] = 17301760;
		keyRow7[23] = 17302784;
		keyRow7[24] = 268959744;
		keyRow7[25] = 268960768;
		keyRow7[26] = 285736960;
		keyRow7[27] = 285737984;
		keyRow7[28] = 268960000;
		keyRow7[29] = 268961024;
		keyRow7[30] = 285737216;
		keyRow7[31] = 285738240;
		keyRow7[32] = 8;
		keyRow7[33] = 1032;
		keyRow7[34] = 16777224;
		keyRow7[35] = 16778248;
		keyRow7[36] = 264;
		keyRow7[37] = 1288;
		keyRow7[38] = 16777480;
		keyRow7[39] = 16778504;
		keyRow7[40] = 268435464;
		keyRow7[41] = 268436488;
		keyRow7[42] = 285212680;
		keyRow7[43] = 285213704;
		keyRow7[44] = 268435720;
		keyRow7[45] = 268436744;
		keyRow7[46] = 285212936;
		keyRow7[47] = 285213960;
		keyRow7[48] = 524296;
		keyRow7[49] = 525320;
		keyRow7[50] = android.R.drawable.btn_plus;
		keyRow7[51] = 17302536;
		keyRow7[52] = 524552;
		keyRow7[53] = 525576;
		keyRow7[54] = 17301768;
		keyRow7[55] = 17302792;
		keyRow7[56] = 268959752;
		keyRow7[57] = 268960776;
		keyRow7[58] = 285736968;
		keyRow7[59] = 285737992;
		keyRow7[60] = 268960008;
		keyRow7[61] = 268961032;
		keyRow7[62] = 285737224;
		keyRow7[63] = 285738248;
		keyTables[7] = keyRow7;

		keyScheduleTables = keyTables;
	}

	/**
	 * Maps one hex digit of either case to 0 through 15. Any other character, such as a space or
	 * 'g', matches no case and yields 0 rather than failing, so malformed hex still decodes to
	 * some byte.
	 */
	private static int hexDigitToInt(char ch) {
		int result = 0;
		switch (ch) {
		case '0':
			break;
		case '1':
			result = 1;
			break;
		case '2':
			result = 2;
			break;
		case '3':
			result = 3;
			break;
		case '4':
			result = 4;
			break;
		case '5':
			result = 5;
			break;
		case '6':
			result = 6;
			break;
		case '7':
			result = 7;
			break;
		case '8':
			result = 8;
			break;
		case '9':
			result = 9;
			break;
		case 'a':
			result = 10;
			break;
		case 'b':
			result = 11;
			break;
		case 'c':
			result = 12;
			break;
		case 'd':
			result = 13;
			break;
		case 'e':
			result = 14;
			break;
		case 'f':
			result = 15;
			break;
		case 'A':
			result = 10;
			break;
		case 'B':
			result = 11;
			break;
		case 'C':
			result = 12;
			break;
		case 'D':
			result = 13;
			break;
		case 'E':
			result = 14;
			break;
		case 'F':
			result = 15;
			break;
		}
		return result;
	}

	/**
	 * Renders an int as exactly 8 uppercase hex digits. It fills the array from the last slot
	 * backwards using the low nibble, then shifts unsigned by 4, so negative values work too: 255
	 * gives 000000FF and -1 gives FFFFFFFF.
	 */
	private static char[] intToHex(int i) {
		char[] digit16 = new char[8];
		for (int position = 7; position >= 0; --position) {
			char chr = 0;
			switch (i & 15) {
			case 0:
				chr = 48;
				break;
			case 1:
				chr = 49;
				break;
			case 2:
				chr = 50;
				break;
			case 3:
				chr = 51;
				break;
			case 4:
				chr = 52;
				break;
			case 5:
				chr = 53;
				break;
			case 6:
				chr = 54;
				break;
			case 7:
				chr = 55;
				break;
			case 8:
				chr = 56;
				break;
			case 9:
				chr = 57;
				break;
			case 10:
				chr = 65;
				break;
			case 11:
				chr = 66;
				break;
			case 12:
				chr = 67;
				break;
			case 13:
				chr = 68;
				break;
			case 14:
				chr = 69;
				break;
			case 15:
				chr = 70;
				break;
			}
			digit16[position] = chr;
			i >>>= 4;
		}
		return digit16;
	}

	/**
	 * Transforms data in 8-byte blocks and writes each result block into output at the same
	 * offset. dataLength sets how many input bytes are processed, rounded up to a whole block.
	 * With encrypt true it also returns the blocks as hex characters; otherwise it returns null.
	 * output must be at least as long as the padded length, or the block writes throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private char[] desCrypt(byte[] data, byte[] output, int dataLength,
			boolean encrypt) {
		int[] result = new int[2];
		int prevLeft = this.prevLeft;
		int prevRight = this.prevRight;
		
		int paraHexLen = 0;
		char[] paraHex = null;

		int length = dataLength + 0;
		if (encrypt) {
			// Sized for the padded input plus one spare block when the length is already a
			// multiple of 8. For example, 5 bytes give (5+8-5)*2 = 16 chars, all filled, while 8
			// bytes give (8+8-0)*2 = 32 chars of which only 16 are filled. Empty input gives 16
			// chars with none filled, and encrypt trims the unfilled NUL tail.
			paraHexLen = (data.length + 8 - data.length % 8) * 2;
			paraHex = new char[paraHexLen];
		}
		int paraHexIndex = 0;
		
		// key schedule: permute the key into two 28-bit halves
		byte[] keyn = key;
		// Key bytes 0 to 3 form left and bytes 4 to 7 form right, most significant byte first.
		int left = keyn[3] & 255 | (keyn[2] & 255) << 8 | (keyn[1] & 255) << 16
				| (keyn[0] & 255) << 24;
		int right = keyn[7] & 255 | (keyn[6] & 255) << 8
				| (keyn[5] & 255) << 16 | (keyn[4] & 255) << 24;
		// Each temp step is a masked bit exchange. temp marks where the shifted bits of one word
		// differ from the target bits under the mask, and XORing temp back into both words swaps
		// those bit groups. The 18-bit and 9-bit variants swap bits within a single word instead
		// of between the two.
		int temp = (left >>> 4 ^ right) & 252645135;
		right ^= temp;
		left ^= temp << 4;
		temp = (left << 18 ^ left) & 0xcccc0000;
		left ^= temp | temp >>> 18;
		temp = (right << 18 ^ right) & 0xcccc0000;
		right ^= temp | temp >>> 18;
		temp = (left << 9 ^ left) & 0xaa00aa00;
		left ^= temp | temp >>> 9;
		temp = (right << 9 ^ right) & 0xaa00aa00;
		right ^= temp | temp >>> 9;
		// temp is right with its four bytes reversed. The next two lines put the low 24 bits of
		// left above temp's low nibble to form the new right, and take temp's upper 28 bits as the
		// new left, so both halves end up 28 bits wide.
		temp = (right & 255) << 24 | (right & 65280) << 8
				| (right & 16711680) >>> 8 | (right & -16777216) >>> 24;
		right = (left & 16777215) << 4 | temp & 15;
		left = temp >>> 4;
		// The low bit of shifts picks the rotation for each round, and the value is shifted down
		// one bit per round. 32508 has low bits 0,0,1,1,1,1,1,1,0,1,1,1,1,1,1,0, so rounds 0, 1, 8
		// and 15 rotate by one bit and the other twelve rotate by two. That totals 28 bits,
		// exactly one full turn of each half.
		int shifts = 32508;
		byte schedule = 0;

		// Each of the 16 rounds rotates both key halves and then emits two subkeys, filling
		// subkeys[0] through subkeys[31] in order.
		for (int i = 0; i < 16; ++i) {
			// rotate both halves left by two or one bits per round
			if ((shifts & 1) != 0) {
				// A rotation by 2 within 28 bits: the unsigned shift by 26 brings the top two bits
				// down, and the mask below drops the copies pushed above bit 27.
				left = left >>> 26 | left << 2;
				right = right >>> 26 | right << 2;
			} else {
				left = left >>> 27 | left << 1;
				right = right >>> 27 | right << 1;
			}
			shifts >>>= 1;
			// Masking to the low 28 bits removes what the left shift moved past bit 27; without
			// it, stray high bits would reach the table indices in later rounds.
			left &= 268435455;
			right &= 268435455;
			// The left half supplies four 6-bit indices built from 24 of its 28 bits; bits 3, 6,
			// 10 and 19 are never read. Table 0 uses bits 22 to 27 directly, and the other indices
			// are stitched from separate bit runs.
			temp = keyScheduleTables[0][left >>> 22 & 63] | keyScheduleTables[1][left >>> 16
					& 48 | left >>> 15 & 15]
					| keyScheduleTables[2][left >>> 9 & 60 | left >>> 8 & 3]
					| keyScheduleTables[3][left >>> 2 & 32 | left >>> 1 & 24 | left
							& 7];
			// The right half supplies four 6-bit indices in the same way from 24 of its bits; bits
			// 2, 13, 18 and 21 are never read.
			int t2 = keyScheduleTables[4][right >>> 22 & 63] | keyScheduleTables[5][right >>> 15
					& 48 | right >>> 14 & 15]
					| keyScheduleTables[6][right >>> 7 & 63]
					| keyScheduleTables[7][right >>> 1 & 60 | right & 3];
			// The first subkey of the pair takes, from high to low, temp's byte 3, temp's byte 1,
			// t2's byte 3 and t2's byte 1. The second subkey takes temp's byte 2, temp's byte 0,
			// t2's byte 2 and t2's byte 0. Each byte lands in a distinct slot, so the + here never
			// carries and acts like OR.
			subkeys[schedule++] = (temp & -16777216 | (temp & '\uff00') << 8)
					+ (((t2 & -16777216) >>> 16) + ((t2 & 65280) >>> 8));
			subkeys[schedule++] = (temp & 255) << 16
					| (temp & 16711680) << 8 | (t2 & 16711680) >>> 8 | t2
					& 255;
		}

		// zero-pad the input to a multiple of 8 bytes
		byte[] inputData;
		// Zero padding: 13 bytes become a 16-byte buffer whose last 3 bytes are 0. A length that
		// is already a multiple of 8, including 0, gets no extra block. Because the pad bytes are
		// zero, decrypt finds the end of the text at the first zero byte.
		if (data.length % 8 == 0)
			inputData = new byte[data.length];
		else
			inputData = new byte[data.length + 8 - data.length % 8];
		try {
			for (int i = 0; i < data.length; i++) {
				inputData[i] = data[i];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int outputPos = 0;
		int inputPos = 0;
		// Each pass handles the block starting at inputPos. The reads up to inputPos + 7 stay in
		// range because inputData was padded to a multiple of 8, and both callers pass a length
		// equal to data.length.
		while (inputPos < length) {
			left = inputData[inputPos + 3] & 255
					| (inputData[inputPos + 2] & 255) << 8
					| (inputData[inputPos + 1] & 255) << 16
					| (inputData[inputPos] & 255) << 24;
			right = inputData[inputPos + 7] & 255
					| (inputData[inputPos + 6] & 255) << 8
					| (inputData[inputPos + 5] & 255) << 16
					| (inputData[inputPos + 4] & 255) << 24;

			// initial permutation
			temp = (left >>> 4 ^ right) & 252645135;
			// These five masked swaps between the halves form the initial shuffle; the final
			// shuffle after the rounds undoes it in reverse order.
			right ^= temp;
			left ^= temp << 4;
			temp = (left >>> 16 ^ right) & '\uffff';
			right ^= temp;
			left ^= temp << 16;
			temp = (right >>> 2 ^ left) & 858993459;
			left ^= temp;
			right ^= temp << 2;
			temp = (right >>> 8 ^ left) & 16711935;
			left ^= temp;
			right ^= temp << 8;
			temp = (left >>> 1 ^ right) & 1431655765;
			right ^= temp;
			left ^= temp << 1;
			int f;
			if (encrypt) {
				// Encryption walks the subkeys forward. Each iteration runs two rounds: it updates
				// left from right using subkeys round and round+1, then updates right from the new
				// left using round+2 and round+3. So round = 0, 4, ..., 28 covers all 32 entries.
				for (int round = 0; round < 32; round += 4) {
					// f is the half rotated right by 3 and temp is the half rotated left by 1,
					// each XORed with its subkey. Only the low 6 bits of each byte are used as a
					// table index, and the eight looked-up entries are ORed together before the
					// XOR into the other half.
					f = (right >>> 3 | right << 29) ^ subkeys[round + 0];
					temp = (right << 1 | right >>> 31) ^ subkeys[round + 1];
					left ^= roundTables[1][temp >>> 24 & 0x3f]
							| roundTables[3][temp >>> 16 & 0x3f]
							| roundTables[5][temp >>> 8 & 0x3f]
							| roundTables[7][temp & 0x3f]
							| roundTables[0][f >>> 24 & 0x3f]
							| roundTables[2][f >>> 16 & 0x3f]
							| roundTables[4][f >>> 8 & 0x3f]
							| roundTables[6][f & 0x3f];
					f = (left >>> 3 | left << 29) ^ subkeys[round + 2];
					temp = (left << 1 | left >>> 31) ^ subkeys[round + 3];
					right ^= roundTables[1][temp >>> 24 & 0x3f]
							| roundTables[3][temp >>> 16 & 0x3f]
							| roundTables[5][temp >>> 8 & 0x3f]
							| roundTables[7][temp & 0x3f]
							| roundTables[0][f >>> 24 & 0x3f]
							| roundTables[2][f >>> 16 & 0x3f]
							| roundTables[4][f >>> 8 & 0x3f]
							| roundTables[6][f & 0x3f];
				}
			} else {
				// Decryption reads the subkey pairs in reverse. round = 30 uses 30,31 and then
				// 28,29, the next pass uses 26,27 and then 24,25, and the last pass, round = 2,
				// uses 2,3 and then 0,1. The loop therefore stops before round reaches -2.
				for (int round = 30; round > 0; round -= 4) {
					f = (right >>> 3 | right << 29) ^ subkeys[round + 0];
					temp = (right << 1 | right >>> 31) ^ subkeys[round + 1];
					left ^= roundTables[1][temp >>> 24 & 0x3f]
							| roundTables[3][temp >>> 16 & 0x3f]
							| roundTables[5][temp >>> 8 & 0x3f]
							| roundTables[7][temp & 0x3f]
							| roundTables[0][f >>> 24 & 0x3f]
							| roundTables[2][f >>> 16 & 0x3f]
							| roundTables[4][f >>> 8 & 0x3f]
							| roundTables[6][f & 0x3f];
					f = (left >>> 3 | left << 29) ^ subkeys[round - 2];
					temp = (left << 1 | left >>> 31) ^ subkeys[round - 1];
					right ^= roundTables[1][temp >>> 24 & 0x3f]
							| roundTables[3][temp >>> 16 & 0x3f]
							| roundTables[5][temp >>> 8 & 0x3f]
							| roundTables[7][temp & 0x3f]
							| roundTables[0][f >>> 24 & 0x3f]
							| roundTables[2][f >>> 16 & 0x3f]
							| roundTables[4][f >>> 8 & 0x3f]
							| roundTables[6][f & 0x3f];
				}
			}

			// final permutation
			left = left & -1;
			right = right & -1;
			// Final shuffle: the initial five swaps applied in reverse order, with the roles of
			// left and right exchanged.
			temp = (right >>> 1 ^ left) & 1431655765;
			left ^= temp;
			right ^= temp << 1;
			temp = (left >>> 8 ^ right) & 16711935;
			right ^= temp;
			left ^= temp << 8;
			temp = (left >>> 2 ^ right) & 858993459;
			right ^= temp;
			left ^= temp << 2;
			temp = (right >>> 16 ^ left) & '\uffff';
			left ^= temp;
			right ^= temp << 16;
			temp = (right >>> 4 ^ left) & 252645135;
			left ^= temp;
			right ^= temp << 4;

			result[0] = left;
			result[1] = right;

			// The locals track the newest block and are copied into the fields only after the
			// loop.
			prevLeft = result[0];
			prevRight = result[1];
			// The hex text puts prevRight before prevLeft, the same order as the bytes written to
			// output below, so the hex is exactly the output bytes in uppercase.
			if (encrypt) {
				int i = 0;
				char[] buffer = intToHex(prevRight);
				while (i < buffer.length) {
					paraHex[paraHexIndex] = buffer[i];
					++paraHexIndex;
					++i;
				}
				i = 0;
				buffer = intToHex(prevLeft);
				while (i < buffer.length) {
					paraHex[paraHexIndex] = buffer[i];
					++paraHexIndex;
					++i;
				}
			}

			// Bytes 0 to 3 of the block hold prevRight and bytes 4 to 7 hold prevLeft, most
			// significant first. Reading these bytes back as decrypt does loads prevRight into
			// left, which is the half exchange the reverse rounds start from.
			output[outputPos + 7] = ((byte) (prevLeft & 255));
			output[outputPos + 6] = ((byte) (prevLeft >>> 8 & 255));
			output[outputPos + 5] = ((byte) (prevLeft >>> 16 & 255));
			output[outputPos + 4] = ((byte) (prevLeft >>> 24 & 255));
			output[outputPos + 3] = ((byte) (prevRight & 255));
			output[outputPos + 2] = ((byte) (prevRight >>> 8 & 255));
			output[outputPos + 1] = ((byte) (prevRight >>> 16 & 255));
			output[outputPos] = ((byte) (prevRight >>> 24 & 255));
			// Input and output advance together, so output block n always corresponds to input
			// block n.
			outputPos += 8;
			inputPos += 8;
		}

		// Only the last block's halves survive in the fields; earlier blocks' values are
		// overwritten.
		this.prevRight = prevRight;
		this.prevLeft = prevLeft;
		// The return value is null when decrypting, since paraHex is allocated only for
		// encryption.
		return paraHex;
	}

	/**
	 * 加密字符串
	 * @param s 带加密字符串
	 * @return Hex编码字符串
	 */
	public final String encrypt(String s) {
		// The bytes come from the platform default charset both here and when decrypt rebuilds the
		// String, so text round-trips only when both sides use the same charset.
		int length = s.getBytes().length;
		// room for at least one padded 8-byte block
		byte[] output = new byte[length * 2 + 8];
		// output is filled but never read here; the result comes only from the returned hex
		// characters.
		char[] paraHex = desCrypt(s.getBytes(), output, length, true);
		int length1;
		// Trims at the first NUL char, dropping the unfilled spare block desCrypt allocates when
		// the byte length is a multiple of 8. For example, 8 bytes leave 16 of 32 chars filled,
		// and an empty string gives an empty result.
		for (length1 = 0; length1 < paraHex.length && paraHex[length1] != 0; length1++) {
		}
		return new String(paraHex, 0, length1);
	}
	
	/**
	 * 解密字符串
	 * @param hexCodeStr Hex编码字符串
	 * @return 解码字符串
	 */
	public final String decrypt(String hexCodeStr) {
		// Any exception leaves hexCodeStr unchanged, so the input string is returned instead of
		// plaintext. This happens, for example, when the decoded length is not a multiple of 8 and
		// the last block's writes run past output, or when the argument is null.
		try {
			// Two hex characters make one byte; an odd final character is dropped by the integer
			// division.
			byte[] input = new byte[hexCodeStr.length() / 2];
			byte[] output = new byte[hexCodeStr.length() / 2];
			for (int i = 0; i < hexCodeStr.length() / 2; i++) {
				// The high digit times 16 plus the low digit; the cast keeps the low 8 bits, so
				// "FF" gives 255, stored as byte -1.
				input[i] = (byte) (hexDigitToInt(hexCodeStr.charAt(i * 2)) * 16 + hexDigitToInt(hexCodeStr.charAt(i * 2 + 1)));
			}
			// The returned array is null for decryption and is ignored; the plaintext lands in
			// output.
			desCrypt(input, output, input.length, false);
			
			int length1;
			// Stops at the first zero byte, removing the zero padding added during encryption. A
			// plaintext that itself contains a zero byte is cut at that point as well.
			for (length1 = 0; length1 < output.length && output[length1] != 0; length1++) {
			}
			hexCodeStr = new String(output, 0, length1);
			} catch (Exception ex) {
			}
		return hexCodeStr;
	}
	
}
