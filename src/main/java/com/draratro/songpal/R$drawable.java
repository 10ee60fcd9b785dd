/*
 * Publishes 308 resource identifiers as public static int fields, all with package byte 0x7f and
 * type byte 0x08. They run in ascending value order, from entry 0x0028 to 0x072e. Other code reads
 * a field by name and passes the int where a resource ID is expected. The class holds no logic and
 * keeps no other state. The fields are not final, so an assignment anywhere changes what every
 * later reader sees, and no field can be a switch case label.
 */
package com.draratro.songpal;

public final class R$drawable
{

    /**
     * The lowest entry here is 0x0028 = 40. The name suffix repeats the full value 0x7f080028, so
     * a field can be matched to its value by eye.
     */
    public static int drawable_7f080028 = 0x7f080028;
    public static int drawable_7f08002a = 0x7f08002a;
    public static int drawable_7f080031 = 0x7f080031;
    public static int drawable_7f080033 = 0x7f080033;
    public static int drawable_7f080034 = 0x7f080034;
    public static int drawable_7f08003c = 0x7f08003c;
    public static int drawable_7f08003f = 0x7f08003f;
    public static int drawable_7f080041 = 0x7f080041;
    public static int drawable_7f080044 = 0x7f080044;
    public static int drawable_7f080045 = 0x7f080045;
    public static int drawable_7f080048 = 0x7f080048;
    public static int drawable_7f080049 = 0x7f080049;
    public static int drawable_7f08004a = 0x7f08004a;
    public static int drawable_7f080053 = 0x7f080053;
    public static int drawable_7f080054 = 0x7f080054;
    /**
     * This run covers 12 consecutive entries from 0x0059 to 0x0064, that is 89 through 100.
     */
    public static int drawable_7f080059 = 0x7f080059;
    public static int drawable_7f08005a = 0x7f08005a;
    public static int drawable_7f08005b = 0x7f08005b;
    public static int drawable_7f08005c = 0x7f08005c;
    public static int drawable_7f08005d = 0x7f08005d;
    public static int drawable_7f08005e = 0x7f08005e;
    public static int drawable_7f08005f = 0x7f08005f;
    public static int drawable_7f080060 = 0x7f080060;
    public static int drawable_7f080061 = 0x7f080061;
    public static int drawable_7f080062 = 0x7f080062;
    public static int drawable_7f080063 = 0x7f080063;
    public static int drawable_7f080064 = 0x7f080064;
    /**
     * Entries 0x006f, 0x0078, 0x0079 and 0x008b are scattered. After them the index jumps to
     * 0x01ae = 430.
     */
    public static int drawable_7f08006f = 0x7f08006f;
    public static int drawable_7f080078 = 0x7f080078;
    public static int drawable_7f080079 = 0x7f080079;
    public static int drawable_7f08008b = 0x7f08008b;
    public static int drawable_7f0801ae = 0x7f0801ae;
    /**
     * A dense region from 0x0230 to 0x028c starts here. It has single-entry holes such as 0x0232,
     * 0x0235 and 0x023a.
     */
    public static int drawable_7f080230 = 0x7f080230;
    public static int drawable_7f080231 = 0x7f080231;
    public static int drawable_7f080233 = 0x7f080233;
    public static int drawable_7f080234 = 0x7f080234;
    public static int drawable_7f080237 = 0x7f080237;
    public static int drawable_7f080238 = 0x7f080238;
    public static int drawable_7f080239 = 0x7f080239;
    public static int drawable_7f08023b = 0x7f08023b;
    public static int drawable_7f08023c = 0x7f08023c;
    public static int drawable_7f08023d = 0x7f08023d;
    public static int drawable_7f08023f = 0x7f08023f;
    public static int drawable_7f080240 = 0x7f080240;
    public static int drawable_7f080242 = 0x7f080242;
    public static int drawable_7f080244 = 0x7f080244;
    public static int drawable_7f080248 = 0x7f080248;
    public static int drawable_7f080249 = 0x7f080249;
    public static int drawable_7f08024a = 0x7f08024a;
    public static int drawable_7f08024b = 0x7f08024b;
    public static int drawable_7f08024c = 0x7f08024c;
    public static int drawable_7f08024e = 0x7f08024e;
    public static int drawable_7f08024f = 0x7f08024f;
    public static int drawable_7f080250 = 0x7f080250;
    public static int drawable_7f080251 = 0x7f080251;
    public static int drawable_7f080254 = 0x7f080254;
    public static int drawable_7f080255 = 0x7f080255;
    public static int drawable_7f080256 = 0x7f080256;
    public static int drawable_7f080257 = 0x7f080257;
    public static int drawable_7f080258 = 0x7f080258;
    public static int drawable_7f080259 = 0x7f080259;
    public static int drawable_7f08025b = 0x7f08025b;
    public static int drawable_7f08025c = 0x7f08025c;
    /**
     * This run has 10 consecutive entries, 0x025f to 0x0268.
     */
    public static int drawable_7f08025f = 0x7f08025f;
    public static int drawable_7f080260 = 0x7f080260;
    public static int drawable_7f080261 = 0x7f080261;
    public static int drawable_7f080262 = 0x7f080262;
    public static int drawable_7f080263 = 0x7f080263;
    public static int drawable_7f080264 = 0x7f080264;
    public static int drawable_7f080265 = 0x7f080265;
    public static int drawable_7f080266 = 0x7f080266;
    public static int drawable_7f080267 = 0x7f080267;
    public static int drawable_7f080268 = 0x7f080268;
    public static int drawable_7f08026a = 0x7f08026a;
    public static int drawable_7f08026b = 0x7f08026b;
    public static int drawable_7f08026c = 0x7f08026c;
    public static int drawable_7f08026d = 0x7f08026d;
    public static int drawable_7f08026e = 0x7f08026e;
    public static int drawable_7f080270 = 0x7f080270;
    public static int drawable_7f080271 = 0x7f080271;
    public static int drawable_7f080272 = 0x7f080272;
    public static int drawable_7f080273 = 0x7f080273;
    public static int drawable_7f080274 = 0x7f080274;
    public static int drawable_7f080277 = 0x7f080277;
    public static int drawable_7f080278 = 0x7f080278;
    public static int drawable_7f080279 = 0x7f080279;
    public static int drawable_7f08027a = 0x7f08027a;
    public static int drawable_7f08027b = 0x7f08027b;
    public static int drawable_7f08027c = 0x7f08027c;
    public static int drawable_7f08027d = 0x7f08027d;
    public static int drawable_7f08027e = 0x7f08027e;
    public static int drawable_7f08027f = 0x7f08027f;
    /**
     * This run has 12 consecutive entries, 0x0281 to 0x028c. It is followed by a gap up to 0x0294.
     */
    public static int drawable_7f080281 = 0x7f080281;
    public static int drawable_7f080282 = 0x7f080282;
    public static int drawable_7f080283 = 0x7f080283;
    public static int drawable_7f080284 = 0x7f080284;
    public static int drawable_7f080285 = 0x7f080285;
    public static int drawable_7f080286 = 0x7f080286;
    public static int drawable_7f080287 = 0x7f080287;
    public static int drawable_7f080288 = 0x7f080288;
    public static int drawable_7f080289 = 0x7f080289;
    public static int drawable_7f08028a = 0x7f08028a;
    public static int drawable_7f08028b = 0x7f08028b;
    public static int drawable_7f08028c = 0x7f08028c;
    /**
     * Entries 0x0294 to 0x02ae appear with holes at 0x0296, 0x029c and 0x029e to 0x02a1.
     */
    public static int drawable_7f080294 = 0x7f080294;
    public static int drawable_7f080295 = 0x7f080295;
    public static int drawable_7f080297 = 0x7f080297;
    public static int drawable_7f080298 = 0x7f080298;
    public static int drawable_7f080299 = 0x7f080299;
    public static int drawable_7f08029a = 0x7f08029a;
    public static int drawable_7f08029b = 0x7f08029b;
    public static int drawable_7f08029d = 0x7f08029d;
    public static int drawable_7f0802a2 = 0x7f0802a2;
    public static int drawable_7f0802a3 = 0x7f0802a3;
    public static int drawable_7f0802ad = 0x7f0802ad;
    public static int drawable_7f0802ae = 0x7f0802ae;
    /**
     * An isolated entry, 0x02cc = 716.
     */
    public static int drawable_7f0802cc = 0x7f0802cc;
    /**
     * Four consecutive entries, 0x0300 to 0x0303.
     */
    public static int drawable_7f080300 = 0x7f080300;
    public static int drawable_7f080301 = 0x7f080301;
    public static int drawable_7f080302 = 0x7f080302;
    public static int drawable_7f080303 = 0x7f080303;
    /**
     * This run has 15 consecutive entries, 0x0387 to 0x0395. Entry 0x0396 has no field, so the
     * next run begins at 0x0397.
     */
    public static int drawable_7f080387 = 0x7f080387;
    public static int drawable_7f080388 = 0x7f080388;
    public static int drawable_7f080389 = 0x7f080389;
    public static int drawable_7f08038a = 0x7f08038a;
    public static int drawable_7f08038b = 0x7f08038b;
    public static int drawable_7f08038c = 0x7f08038c;
    public static int drawable_7f08038d = 0x7f08038d;
    public static int drawable_7f08038e = 0x7f08038e;
    public static int drawable_7f08038f = 0x7f08038f;
    public static int drawable_7f080390 = 0x7f080390;
    public static int drawable_7f080391 = 0x7f080391;
    public static int drawable_7f080392 = 0x7f080392;
    public static int drawable_7f080393 = 0x7f080393;
    public static int drawable_7f080394 = 0x7f080394;
    public static int drawable_7f080395 = 0x7f080395;
    /**
     * This run has 12 consecutive entries, 0x0397 to 0x03a2. 0x03a3 is skipped before 0x03a4.
     */
    public static int drawable_7f080397 = 0x7f080397;
    public static int drawable_7f080398 = 0x7f080398;
    public static int drawable_7f080399 = 0x7f080399;
    public static int drawable_7f08039a = 0x7f08039a;
    public static int drawable_7f08039b = 0x7f08039b;
    public static int drawable_7f08039c = 0x7f08039c;
    public static int drawable_7f08039d = 0x7f08039d;
    public static int drawable_7f08039e = 0x7f08039e;
    public static int drawable_7f08039f = 0x7f08039f;
    public static int drawable_7f0803a0 = 0x7f0803a0;
    public static int drawable_7f0803a1 = 0x7f0803a1;
    public static int drawable_7f0803a2 = 0x7f0803a2;
    /**
     * The run continues in short blocks: 0x03a4 to 0x03ac, 0x03ae to 0x03b3 and 0x03b5 to 0x03be.
     * Each block is separated by a single missing index.
     */
    public static int drawable_7f0803a4 = 0x7f0803a4;
    public static int drawable_7f0803a5 = 0x7f0803a5;
    public static int drawable_7f0803a6 = 0x7f0803a6;
    public static int drawable_7f0803a7 = 0x7f0803a7;
    public static int drawable_7f0803a8 = 0x7f0803a8;
    public static int drawable_7f0803a9 = 0x7f0803a9;
    public static int drawable_7f0803aa = 0x7f0803aa;
    public static int drawable_7f0803ab = 0x7f0803ab;
    public static int drawable_7f0803ac = 0x7f0803ac;
    public static int drawable_7f0803ae = 0x7f0803ae;
    public static int drawable_7f0803af = 0x7f0803af;
    public static int drawable_7f0803b0 = 0x7f0803b0;
    public static int drawable_7f0803b1 = 0x7f0803b1;
    public static int drawable_7f0803b2 = 0x7f0803b2;
    public static int drawable_7f0803b3 = 0x7f0803b3;
    public static int drawable_7f0803b5 = 0x7f0803b5;
    public static int drawable_7f0803b6 = 0x7f0803b6;
    public static int drawable_7f0803b7 = 0x7f0803b7;
    public static int drawable_7f0803b8 = 0x7f0803b8;
    public static int drawable_7f0803b9 = 0x7f0803b9;
    public static int drawable_7f0803ba = 0x7f0803ba;
    public static int drawable_7f0803bb = 0x7f0803bb;
    public static int drawable_7f0803bc = 0x7f0803bc;
    public static int drawable_7f0803bd = 0x7f0803bd;
    public static int drawable_7f0803be = 0x7f0803be;
    /**
     * Entries 0x03c0 and 0x03c2 to 0x03c5 close this region, with 0x03c1 absent.
     */
    public static int drawable_7f0803c0 = 0x7f0803c0;
    public static int drawable_7f0803c2 = 0x7f0803c2;
    public static int drawable_7f0803c3 = 0x7f0803c3;
    public static int drawable_7f0803c4 = 0x7f0803c4;
    public static int drawable_7f0803c5 = 0x7f0803c5;
    /**
     * 0x03d2 and 0x03d4 stand alone. Then the index jumps to 0x040e = 1038.
     */
    public static int drawable_7f0803d2 = 0x7f0803d2;
    public static int drawable_7f0803d4 = 0x7f0803d4;
    public static int drawable_7f08040e = 0x7f08040e;
    /**
     * Entries 0x0445 to 0x045a are sparse pairs and small runs, with holes at 0x0447 to 0x0449,
     * 0x044c, 0x0451 and 0x0453 to 0x0454.
     */
    public static int drawable_7f080445 = 0x7f080445;
    public static int drawable_7f080446 = 0x7f080446;
    public static int drawable_7f08044a = 0x7f08044a;
    public static int drawable_7f08044b = 0x7f08044b;
    public static int drawable_7f08044d = 0x7f08044d;
    public static int drawable_7f08044e = 0x7f08044e;
    public static int drawable_7f08044f = 0x7f08044f;
    public static int drawable_7f080450 = 0x7f080450;
    public static int drawable_7f080452 = 0x7f080452;
    public static int drawable_7f080455 = 0x7f080455;
    public static int drawable_7f080456 = 0x7f080456;
    public static int drawable_7f080457 = 0x7f080457;
    public static int drawable_7f080458 = 0x7f080458;
    public static int drawable_7f080459 = 0x7f080459;
    public static int drawable_7f08045a = 0x7f08045a;
    /**
     * An isolated entry, 0x0462. 0x0463 has no field.
     */
    public static int drawable_7f080462 = 0x7f080462;
    /**
     * This is the longest run in the class: 52 consecutive entries from 0x0464 = 1124 to 0x0497 =
     * 1175, since 1175 - 1124 + 1 = 52.
     */
    public static int drawable_7f080464 = 0x7f080464;
    public static int drawable_7f080465 = 0x7f080465;
    public static int drawable_7f080466 = 0x7f080466;
    public static int drawable_7f080467 = 0x7f080467;
    public static int drawable_7f080468 = 0x7f080468;
    public static int drawable_7f080469 = 0x7f080469;
    public static int drawable_7f08046a = 0x7f08046a;
    public static int drawable_7f08046b = 0x7f08046b;
    public static int drawable_7f08046c = 0x7f08046c;
    public static int drawable_7f08046d = 0x7f08046d;
    public static int drawable_7f08046e = 0x7f08046e;
    public static int drawable_7f08046f = 0x7f08046f;
    public static int drawable_7f080470 = 0x7f080470;
    public static int drawable_7f080471 = 0x7f080471;
    public static int drawable_7f080472 = 0x7f080472;
    public static int drawable_7f080473 = 0x7f080473;
    public static int drawable_7f080474 = 0x7f080474;
    public static int drawable_7f080475 = 0x7f080475;
    public static int drawable_7f080476 = 0x7f080476;
    public static int drawable_7f080477 = 0x7f080477;
    public static int drawable_7f080478 = 0x7f080478;
    public static int drawable_7f080479 = 0x7f080479;
    public static int drawable_7f08047a = 0x7f08047a;
    public static int drawable_7f08047b = 0x7f08047b;
    public static int drawable_7f08047c = 0x7f08047c;
    public static int drawable_7f08047d = 0x7f08047d;
    public static int drawable_7f08047e = 0x7f08047e;
    public static int drawable_7f08047f = 0x7f08047f;
    public static int drawable_7f080480 = 0x7f080480;
    public static int drawable_7f080481 = 0x7f080481;
    public static int drawable_7f080482 = 0x7f080482;
    public static int drawable_7f080483 = 0x7f080483;
    public static int drawable_7f080484 = 0x7f080484;
    public static int drawable_7f080485 = 0x7f080485;
    public static int drawable_7f080486 = 0x7f080486;
    public static int drawable_7f080487 = 0x7f080487;
    public static int drawable_7f080488 = 0x7f080488;
    public static int drawable_7f080489 = 0x7f080489;
    public static int drawable_7f08048a = 0x7f08048a;
    public static int drawable_7f08048b = 0x7f08048b;
    public static int drawable_7f08048c = 0x7f08048c;
    public static int drawable_7f08048d = 0x7f08048d;
    public static int drawable_7f08048e = 0x7f08048e;
    public static int drawable_7f08048f = 0x7f08048f;
    public static int drawable_7f080490 = 0x7f080490;
    public static int drawable_7f080491 = 0x7f080491;
    public static int drawable_7f080492 = 0x7f080492;
    public static int drawable_7f080493 = 0x7f080493;
    public static int drawable_7f080494 = 0x7f080494;
    public static int drawable_7f080495 = 0x7f080495;
    public static int drawable_7f080496 = 0x7f080496;
    public static int drawable_7f080497 = 0x7f080497;
    /**
     * After the long run, small blocks follow: 0x049d to 0x049f, then 0x04a2 to 0x04a5.
     */
    public static int drawable_7f08049d = 0x7f08049d;
    public static int drawable_7f08049e = 0x7f08049e;
    public static int drawable_7f08049f = 0x7f08049f;
    public static int drawable_7f0804a2 = 0x7f0804a2;
    public static int drawable_7f0804a3 = 0x7f0804a3;
    public static int drawable_7f0804a4 = 0x7f0804a4;
    public static int drawable_7f0804a5 = 0x7f0804a5;
    /**
     * Entries 0x04af, 0x04b0, 0x04b2 and 0x04bc are scattered, with 0x04b1 missing.
     */
    public static int drawable_7f0804af = 0x7f0804af;
    public static int drawable_7f0804b0 = 0x7f0804b0;
    public static int drawable_7f0804b2 = 0x7f0804b2;
    public static int drawable_7f0804bc = 0x7f0804bc;
    /**
     * Three consecutive entries, 0x04d8 to 0x04da, then 0x04df alone.
     */
    public static int drawable_7f0804d8 = 0x7f0804d8;
    public static int drawable_7f0804d9 = 0x7f0804d9;
    public static int drawable_7f0804da = 0x7f0804da;
    public static int drawable_7f0804df = 0x7f0804df;
    /**
     * An adjacent pair, 0x0535 and 0x0536.
     */
    public static int drawable_7f080535 = 0x7f080535;
    public static int drawable_7f080536 = 0x7f080536;
    /**
     * Three blocks of five consecutive entries each: 0x0569 to 0x056d here, then 0x0639 to 0x063d
     * and 0x0664 to 0x0668.
     */
    public static int drawable_7f080569 = 0x7f080569;
    public static int drawable_7f08056a = 0x7f08056a;
    public static int drawable_7f08056b = 0x7f08056b;
    public static int drawable_7f08056c = 0x7f08056c;
    public static int drawable_7f08056d = 0x7f08056d;
    public static int drawable_7f080639 = 0x7f080639;
    public static int drawable_7f08063a = 0x7f08063a;
    public static int drawable_7f08063b = 0x7f08063b;
    public static int drawable_7f08063c = 0x7f08063c;
    public static int drawable_7f08063d = 0x7f08063d;
    public static int drawable_7f080664 = 0x7f080664;
    public static int drawable_7f080665 = 0x7f080665;
    public static int drawable_7f080666 = 0x7f080666;
    public static int drawable_7f080667 = 0x7f080667;
    public static int drawable_7f080668 = 0x7f080668;
    /**
     * Two isolated entries, 0x06bb and 0x06d4.
     */
    public static int drawable_7f0806bb = 0x7f0806bb;
    public static int drawable_7f0806d4 = 0x7f0806d4;
    /**
     * A run 0x06dc to 0x06e0 sits next to a 14-entry run 0x06e2 to 0x06ef. Entry 0x06e1 is absent
     * between them.
     */
    public static int drawable_7f0806dc = 0x7f0806dc;
    public static int drawable_7f0806dd = 0x7f0806dd;
    public static int drawable_7f0806de = 0x7f0806de;
    public static int drawable_7f0806df = 0x7f0806df;
    public static int drawable_7f0806e0 = 0x7f0806e0;
    public static int drawable_7f0806e2 = 0x7f0806e2;
    public static int drawable_7f0806e3 = 0x7f0806e3;
    public static int drawable_7f0806e4 = 0x7f0806e4;
    public static int drawable_7f0806e5 = 0x7f0806e5;
    public static int drawable_7f0806e6 = 0x7f0806e6;
    public static int drawable_7f0806e7 = 0x7f0806e7;
    public static int drawable_7f0806e8 = 0x7f0806e8;
    public static int drawable_7f0806e9 = 0x7f0806e9;
    public static int drawable_7f0806ea = 0x7f0806ea;
    public static int drawable_7f0806eb = 0x7f0806eb;
    public static int drawable_7f0806ec = 0x7f0806ec;
    public static int drawable_7f0806ed = 0x7f0806ed;
    public static int drawable_7f0806ee = 0x7f0806ee;
    public static int drawable_7f0806ef = 0x7f0806ef;
    /**
     * Four consecutive entries, 0x06f1 to 0x06f4, after a single hole at 0x06f0.
     */
    public static int drawable_7f0806f1 = 0x7f0806f1;
    public static int drawable_7f0806f2 = 0x7f0806f2;
    public static int drawable_7f0806f3 = 0x7f0806f3;
    public static int drawable_7f0806f4 = 0x7f0806f4;
    public static int drawable_7f08071c = 0x7f08071c;
    /**
     * 0x072e = 1838 is the highest entry. A field added above it belongs here to keep the
     * ascending order.
     */
    public static int drawable_7f08072e = 0x7f08072e;

    /**
     * The empty public constructor holds no state, and no field needs an instance.
     */
    public R$drawable()
    {
    }
}
