package com.draratro.songpal.app.cryptography;

import com.draratro.songpal.R;
import com.draratro.songpal.security.cryptography.CipherAlgorithm;
import com.draratro.songpal.security.cryptography.CipherTransformation;
import com.draratro.songpal.security.cryptography.PublicKeyFileFormat;

/**
 * The public keys the app encrypts BLE Wi-Fi setting passwords with: the raw resource that holds
 * each key (Base64 of a 2048-bit RSA public key, without the SubjectPublicKeyInfo header, which
 * RawResourceLoader adds) and how it is used.
 */
public enum PublicKeyType {
    FY15_PAS_OAEP_SHA1_MGF1(R.raw.blesetup_publickey_fy15_pas, PublicKeyFileFormat.PEM_WITHOUT_SIGNATURE,
            CipherAlgorithm.RSA_2048, CipherTransformation.RSA_ECB_OAEP_SHA1_MGF1),
    PAS_ODM_OAEP_SHA1_MGF1(R.raw.blesetup_publickey_pas_odm, PublicKeyFileFormat.PEM_WITHOUT_SIGNATURE,
            CipherAlgorithm.RSA_2048, CipherTransformation.RSA_ECB_OAEP_SHA1_MGF1);

    private final int resId;
    private final PublicKeyFileFormat format;
    private final CipherAlgorithm algorithm;
    private final CipherTransformation transformation;

    PublicKeyType(int resId, PublicKeyFileFormat format, CipherAlgorithm algorithm,
                  CipherTransformation transformation) {
        this.resId = resId;
        this.format = format;
        this.algorithm = algorithm;
        this.transformation = transformation;
    }

    public int getResId() {
        return resId;
    }

    public PublicKeyFileFormat getFormat() {
        return format;
    }

    public CipherAlgorithm getAlgorithm() {
        return algorithm;
    }

    public CipherTransformation getTransformation() {
        return transformation;
    }
}
