/*
 * Wraps a sound-field Presenter as an item for GraphicalItemListAdapter, giving the list the
 * presenter's text as its title and a drawable chosen once at construction. The constructor passes
 * the presenter to resolveIconRes, which searches two static, read-only tables. resourceTableV2
 * rows carry a key, an element id and an icon, and resourceTableV1 rows carry a key, a string
 * resource and an icon. Each table is walked in array order and the first hit is returned, so row
 * order decides which icon a repeated key or label gets. When nothing matches, a fixed fallback
 * drawable is used.
 */
package com.draratro.songpal.app.view.functions.devicesetting.soundfield;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;

public class SoundFieldInfo implements GraphicalItemListAdapter.GraphicalItemListInterface {
    /**
     * Rows map a key string or a localized label to an icon. Several keys appear in more than one
     * row, each time with a different label. The key search stops at the earliest row, so
     * "sound-soundfield-movie" always yields the icon of the row holding R.string.if_
     * (R.drawable.W2). Later rows with that key are reached only when the presenter text equals
     * their label. Inserting a row above an existing one with the same key or label changes which
     * icon wins.
     */
    private static final SouldFieldResourceTableV1[] resourceTableV1 =
            new SouldFieldResourceTableV1[] {
                    new SouldFieldResourceTableV1("sound-soundfield-afd-2ch", R.string.ke,  R.drawable.P2),
                    new SouldFieldResourceTableV1("sound-soundfield-multi-2ch", R.string.ke,  R.drawable.P2),
                    new SouldFieldResourceTableV1("", R.string.re,  R.drawable.R2),
                    new SouldFieldResourceTableV1("sound-soundfield-afd-analogdirect", R.string.se,  R.drawable.S2),
                    new SouldFieldResourceTableV1("", R.string.xe,  R.drawable.V2),
                    new SouldFieldResourceTableV1("", R.string.Ie,  R.drawable.c3),
                    new SouldFieldResourceTableV1("", R.string.Xe,  R.drawable.l3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-dynamic", R.string.Ye,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-studio", R.string.af,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-theater", R.string.cf,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-jazz", R.string.ef,  R.drawable.n3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-live", R.string.gf,  R.drawable.o3),
                    new SouldFieldResourceTableV1("sound-soundfield-afd-off", R.string.of,  R.drawable.r3),
                    new SouldFieldResourceTableV1("sound-soundfield-multichstereo", R.string.nf,  R.drawable.r3),
                    new SouldFieldResourceTableV1("sound-soundfield-multi-multichstereo", R.string.nf,  R.drawable.r3),
                    new SouldFieldResourceTableV1("", R.string.zf,  R.drawable.y3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-off", R.string.Cf,  R.drawable.z3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-off", R.string.Df,  R.drawable.z3),

                    new SouldFieldResourceTableV1("sound-soundfield-movie-logic2", R.string.Of,  R.drawable.E3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-logic2", R.string.Pf,  R.drawable.F3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-logic2x", R.string.Qf,  R.drawable.G3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-logic2x", R.string.Rf,  R.drawable.H3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-stadium", R.string.Xf,  R.drawable.K3),

                    new SouldFieldResourceTableV1("sound-soundfield-music-portableaudio", R.string.Mf,  R.drawable.D3),
                    new SouldFieldResourceTableV1("sound-soundfield-sports", R.string.Uf,  R.drawable.I3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-sports", R.string.Uf,  R.drawable.I3),

                    new SouldFieldResourceTableV1("", R.string.ye,  R.drawable.W2),
                    new SouldFieldResourceTableV1("", R.string.Ne,  R.drawable.f3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie", R.string.if_,  R.drawable.W2),
                    new SouldFieldResourceTableV1("sound-soundfield-game", R.string.Te,  R.drawable.j3),
                    new SouldFieldResourceTableV1("", R.string.Qe,  R.drawable.h3),
                    new SouldFieldResourceTableV1("", R.string.lg,  R.drawable.h3),
                    new SouldFieldResourceTableV1("sound-soundfield-music", R.string.qf,  R.drawable.s3),
                    new SouldFieldResourceTableV1("sound-soundfield-arena", R.string.tf,  R.drawable.K3),
                    new SouldFieldResourceTableV1("sound-soundfield-clearaudio", R.string.Ae,  R.drawable.Y2),
                    new SouldFieldResourceTableV1("", R.string.Oe,  R.drawable.g3),
                    new SouldFieldResourceTableV1("", R.string.Pe,  R.drawable.h3),

                    new SouldFieldResourceTableV1("sound-soundfield-movie1", R.string.jf,  R.drawable.p3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie2", R.string.kf,  R.drawable.q3),
                    new SouldFieldResourceTableV1("", R.string.Sf, R.drawable.P2),
                    new SouldFieldResourceTableV1("", R.string.Tf,  R.drawable.h3),
                    new SouldFieldResourceTableV1("sound-soundfield-standard", R.string.Zf,  R.drawable.L3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.cg,  R.drawable.N3),
                    new SouldFieldResourceTableV1("", R.string.dg,  R.drawable.p3),
                    new SouldFieldResourceTableV1("", R.string.eg,  R.drawable.q3),

                    new SouldFieldResourceTableV1("sound-soundfield-movie-frontsurround", R.string.Re,  R.drawable.i3),
                    new SouldFieldResourceTableV1("", R.string.mg,  R.drawable.L3),
                    new SouldFieldResourceTableV1("", R.string.yf,  R.drawable.s3),
                    new SouldFieldResourceTableV1("", R.string.wf,  R.drawable.w3),
                    new SouldFieldResourceTableV1("", R.string.vf,  R.drawable.v3),
                    new SouldFieldResourceTableV1("", R.string.uf,  R.drawable.u3),
                    new SouldFieldResourceTableV1("", R.string.xf,  R.drawable.x3),
                    new SouldFieldResourceTableV1("", R.string.Je,  R.drawable.d3),
                    new SouldFieldResourceTableV1("", R.string.Gf,  R.drawable.C3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-concerthalla", R.string.Ce,  R.drawable.Z2),
                    new SouldFieldResourceTableV1("sound-soundfield-music-concerthallb", R.string.Ee,  R.drawable.a3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-concerthallc", R.string.Ge,  R.drawable.b3),
                    new SouldFieldResourceTableV1("sound-soundfield-gamestudio", R.string.Ue,  R.drawable.j3),

                    new SouldFieldResourceTableV1("sound-soundfield-afd-autoformatdirect", R.string.qe,  R.drawable.R2),
                    new SouldFieldResourceTableV1("sound-soundfield-multi-direct", R.string.Ke,  R.drawable.S2),
                    new SouldFieldResourceTableV1("sound-soundfield-cinemastudio91ch", R.string.ze,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-audioenhancer", R.string.ue,  R.drawable.D3),

                    new SouldFieldResourceTableV1("sound-soundfield-movie", R.string.lf,  R.drawable.W2),
                    new SouldFieldResourceTableV1("sound-soundfield-music", R.string.rf,  R.drawable.s3),
                    new SouldFieldResourceTableV1("sound-soundfield-sports", R.string.Vf,  R.drawable.I3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-sports", R.string.Vf,  R.drawable.I3),
                    new SouldFieldResourceTableV1("sound-soundfield-gamestudio", R.string.Ve,  R.drawable.j3),
                    new SouldFieldResourceTableV1("sound-soundfield-standard", R.string.ag,  R.drawable.L3),
                    new SouldFieldResourceTableV1("sound-soundfield-clearaudio", R.string.Be,  R.drawable.Y2),

                    new SouldFieldResourceTableV1("sound-soundfield-movie", R.string.mf,  R.drawable.W2),
                    new SouldFieldResourceTableV1("sound-soundfield-music", R.string.sf,  R.drawable.s3),
                    new SouldFieldResourceTableV1("sound-soundfield-sports", R.string.Wf,  R.drawable.I3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-sports", R.string.Wf,  R.drawable.I3),
                    new SouldFieldResourceTableV1("sound-soundfield-gamestudio", R.string.We,  R.drawable.j3),
                    new SouldFieldResourceTableV1("sound-soundfield-standard", R.string.bg,  R.drawable.L3),

                    new SouldFieldResourceTableV1("sound-soundfield-afd-2ch", R.string.le, R.drawable.P2),
                    new SouldFieldResourceTableV1("sound-soundfield-multi-2ch", R.string.le, R.drawable.P2),
                    new SouldFieldResourceTableV1("sound-soundfield-multichstereo", R.string.pf, R.drawable.r3),
                    new SouldFieldResourceTableV1("sound-soundfield-multi-multichstereo", R.string.pf, R.drawable.r3),
                    new SouldFieldResourceTableV1("sound-soundfield-multi-direct", R.string.te,  R.drawable.S2),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-dynamic", R.string.Ze,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-studio", R.string.bf,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-theater", R.string.df,  R.drawable.m3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-logic2", R.string.If,  R.drawable.E3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-logic2x", R.string.Kf,  R.drawable.G3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-off", R.string.Af,  R.drawable.z3),
                    new SouldFieldResourceTableV1("sound-soundfield-movie-frontsurround", R.string.Se,  R.drawable.i3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-audioenhancer", R.string.Nf,  R.drawable.D3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-concerthalla", R.string.De,  R.drawable.Z2),
                    new SouldFieldResourceTableV1("sound-soundfield-music-concerthallb", R.string.Fe,  R.drawable.a3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-concerthallc", R.string.He,  R.drawable.b3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-jazz", R.string.ff,  R.drawable.n3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-live", R.string.hf,  R.drawable.o3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-stadium", R.string.Yf,  R.drawable.K3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-logic2", R.string.Jf,  R.drawable.F3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-logic2x", R.string.Lf,  R.drawable.H3),
                    new SouldFieldResourceTableV1("sound-soundfield-music-off", R.string.Bf,  R.drawable.z3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.hg,  R.drawable.N3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.gg,  R.drawable.N3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.fg,  R.drawable.N3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.ig,  R.drawable.N3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.jg,  R.drawable.N3),
                    new SouldFieldResourceTableV1("sound-soundfield-surround", R.string.kg,  R.drawable.N3),

                    new SouldFieldResourceTableV1("sound-soundfield-3dsurround", R.string.me,  R.drawable.Q2),
                    new SouldFieldResourceTableV1("sound-soundfield-audioformatdecoding", R.string.ve,  R.drawable.T2),
                    new SouldFieldResourceTableV1("sound-soundfield-dolbysurround", R.string.Le,  R.drawable.e3),
                    new SouldFieldResourceTableV1("sound-soundfield-neuralx", R.string.Ef,  R.drawable.A3),

                    new SouldFieldResourceTableV1("sound-soundfield-3dsurround", R.string.ne,  R.drawable.Q2),
                    new SouldFieldResourceTableV1("sound-soundfield-audioformatdecoding", R.string.we,  R.drawable.T2),
                    new SouldFieldResourceTableV1("sound-soundfield-dolbysurround", R.string.Me,  R.drawable.e3),
                    new SouldFieldResourceTableV1("sound-soundfield-neuralx", R.string.Ff,  R.drawable.A3),

                    new SouldFieldResourceTableV1("sound-soundfield-3dsurround", R.string.oe,  R.drawable.Q2),
                    new SouldFieldResourceTableV1("sound-soundfield-3dsurround", R.string.pe,  R.drawable.Q2),
            };

    /**
     * Checked before resourceTableV1 in the key search, and the only table used in the element-id
     * search. Each elemId is the code of a ConnectSoundInfo.SoundElemKind constant, so a
     * TandemSettingPresenter whose byte value equals one of those codes gets that row's icon. No
     * key here equals a V1 key (for example "sound-soundfield-music-2" versus
     * "sound-soundfield-music"), so the two tables never compete for the same key.
     */
    private static final SouldFieldResourceTableV2[] resourceTableV2 =
            new SouldFieldResourceTableV2[] {
                    new SouldFieldResourceTableV2("sound-soundfield-soundauto",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_SOUND_AUTO.getCode(),
                                                  R.drawable.U2
                    ),
                    new SouldFieldResourceTableV2("sound-soundfield-news",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_NEWS.getCode(),
                                                  R.drawable.B3
                    ),
                    new SouldFieldResourceTableV2("sound-soundfield-cinema",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_CINEMA.getCode(),
                                                  R.drawable.X2
                    ),
                    new SouldFieldResourceTableV2("sound-soundfield-music-2",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_MUSIC.getCode(),
                                                  R.drawable.t3
                    ),
                    new SouldFieldResourceTableV2("sound-soundfield-sports-2",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_SPORTS.getCode(),
                                                  R.drawable.J3
                    ),
                    new SouldFieldResourceTableV2("sound-soundfield-game-2",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_GAME.getCode(),
                                                  R.drawable.k3
                    ),
                    new SouldFieldResourceTableV2("sound-soundfield-standard-2",
                                                  ConnectSoundInfo.SoundElemKind.SOUNDFIELD_RES_ID_STANDARD.getCode(),
                                                  R.drawable.M3
                    ),
            };

    /**
     * One row of resourceTableV1, built only by the static initializer above. Its fields are
     * final, so the table cannot change at runtime.
     */
    private static class SouldFieldResourceTableV1 {
        public final String key;
        /**
         * String resource id, turned into text only during the label search in resolveIconRes.
         */
        public final int labelRes;
        /**
         * Drawable id returned by resolveIconRes when this row matches by key or by label.
         */
        public final int iconRes;

        public SouldFieldResourceTableV1(String key, int labelRes, int iconRes) {
            this.key = key;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }

        /**
         * Rows whose key equals EMPTY are left out of the key search and can be reached only
         * through their label text.
         */
        public boolean hasKey() {
            return ! key.equals(EMPTY);
        }
    }

    /**
     * One row of resourceTableV2, reachable by key or by byte element id. It holds no label, so
     * these rows never take part in the text search.
     */
    private static class SouldFieldResourceTableV2 {
        public final String key;
        public final byte elemId;
        public final int iconRes;

        public SouldFieldResourceTableV2(String key, byte elemId, int iconRes) {
            this.key = key;
            this.elemId = elemId;
            this.iconRes = iconRes;
        }
    }

    // Matches by key, then by element id, then by localized label text.
    private static int resolveIconRes(Presenter presenter) {
        // Key search. The secondary text is compared with every V2 key, then with every non-empty
        // V1 key. A null secondary text matches nothing, since equals(null) is false, and control
        // falls through. Example: "sound-soundfield-movie-studio" misses all V2 keys and hits the
        // V1 row holding R.string.af, returning R.drawable.m3.
        if (presenter instanceof TwoFacePresenter) {
            String stringId = ((TwoFacePresenter) presenter).getSecondaryText();

            for (SouldFieldResourceTableV2 resource : resourceTableV2) {
                if(resource.key.equals(stringId)) {
                    return resource.iconRes;
                }
            }
            // Consulted only when no V2 key matched. Among repeated V1 keys the first row in array
            // order wins.
            for (SouldFieldResourceTableV1 resource : resourceTableV1) {
                if(resource.hasKey() && resource.key.equals(stringId)) {
                    return resource.iconRes;
                }
            }
        }
        // Reached when the presenter is not a TwoFacePresenter or its key matched nothing. A
        // presenter that is both types gets both searches in this order.
        if (presenter instanceof TandemSettingPresenter) {
            byte elem = ((TandemSettingPresenter) presenter).getByteValue();

            // Exact byte comparison, first matching row wins. A value equal to none of the listed
            // SoundElemKind codes falls through to the label search, since V1 rows carry no
            // element ids.
            for (SouldFieldResourceTableV2 resource : resourceTableV2) {
                if(resource.elemId == elem) {
                    return resource.iconRes;
                }
            }
        }

        // Label search, the last resort for every presenter. A null text equals nothing and ends
        // at the fallback icon. A null presenter throws NullPointerException here, because the
        // instanceof checks above simply fail for null.
        String text = presenter.getText();

        // Each row's labelRes is resolved through the Context from SongPal.getContext() and
        // compared with the text ignoring case, so which row matches depends on the current
        // locale's strings.
        for (SouldFieldResourceTableV1 resource : resourceTableV1) {
            if(SongPal.getContext().getString(resource.labelRes).equalsIgnoreCase(text)) {
            return resource.iconRes;
            }
            // These fixed phrases are tested inside the loop, so they run right after the first
            // row's label comparison. They therefore take precedence over every later row's label.
            // For example, "dolby mode" in any case returns R.drawable.s3 unless it equals the
            // first row's localized label.
            if(("Auto Format Decoding").equalsIgnoreCase(text)) {
                return R.drawable.s3;
            }
            if(("Auto Format Decoding for Movie").equalsIgnoreCase(text)) {
                return R.drawable.m3;
            }
            if(("Dolby Mode").equalsIgnoreCase(text)) {
                return R.drawable.s3;
            }
            if(("DTS:X Mode").equalsIgnoreCase(text)) {
                return R.drawable.s3;
            }
        }

        // Fallback icon when no key, element id, label or fixed phrase matched.
        return R.drawable.g3;
    }

    /**
     * Resolves the icon once, so the table scans and string lookups are not repeated on later
     * getIconResId calls.
     */
    public SoundFieldInfo(Presenter presenter) {
        this.presenter = presenter;
        // The presenter must already be assigned, and must not be null, because resolveIconRes
        // reads its text.
        this.iconResId = resolveIconRes(presenter);
    }

    // GraphicalItemListInterface
    @Override
    public String getTitle() {
        // Read on every call, so the title follows the presenter's current text even though the
        // cached icon does not.
        return presenter.getText();
    }

    @Override
    public int getIconResId() {
        // Returns the value cached by the constructor. It is never recomputed, even if the
        // presenter's text or value later changes.
        return iconResId;
    }

    /**
     * Replaced by the constructor with the result of resolveIconRes, since field initializers run
     * before the constructor body.
     */
    private int iconResId = 127;
    private Presenter presenter;

    /**
     * Returns the same Presenter passed to the constructor. This class has no setter, so it never
     * swaps it.
     */
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * Compared in hasKey to tell rows without a key from rows that have one.
     */
    private static final String EMPTY = "";
}
