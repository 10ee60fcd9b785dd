package com.draratro.songpal.app.util;

/**
 * Presenter for four face view elements: TwoFacePresenter plus a third label and a flag.
 */
public class FourFacePresenter extends TwoFacePresenter {

    private final String thirdLabel;
    private final boolean flag;

    public FourFacePresenter(String firstLabel, String secondaryLabel,
                             String thirdLabel, boolean flag) {
        // The first two labels are passed to the TwoFacePresenter constructor. All four values are
        // fixed at construction.
        super(firstLabel, secondaryLabel);
        this.thirdLabel = thirdLabel;
        this.flag = flag;
    }

    public String getThirdLabel() {
        return thirdLabel;
    }

    public boolean isFlag() {
        return flag;
    }
}
