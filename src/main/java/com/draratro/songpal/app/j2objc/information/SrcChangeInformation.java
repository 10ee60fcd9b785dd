/*
 * Wraps one SrcFuncType, UNKNOWN by default. equals requires the exact same class and compares the
 * enum by identity, which is enough because each enum constant is a single instance.
 */
package com.draratro.songpal.app.j2objc.information;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;

import java.util.Objects;

public final class SrcChangeInformation {
    private SrcFuncType funcType;

    public SrcChangeInformation() {
        this(SrcFuncType.UNKNOWN);
    }

    public SrcChangeInformation(SrcFuncType funcType) {
        this.funcType = funcType;
    }

    public SrcFuncType getFuncType() {
        return funcType;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || SrcChangeInformation.class != other.getClass()) {
            return false;
        }
        SrcChangeInformation o = (SrcChangeInformation)other;
        return this.funcType == o.funcType;
    }

    @Override
    public final int hashCode() {
        // A null funcType passed to the constructor still hashes, to 31, because Objects.hash
        // treats it as a null array element.
        return Objects.hash(funcType);
    }
}
