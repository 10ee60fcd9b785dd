/*
 * Holds mutable Alexa registration state: a token, a status and a done flag. It also maps numeric
 * codes and text labels to RegistrationStatus. Those codes are copied from the tandem
 * AlexaRegistrationStatus values, and any code or label that matches nothing falls back to
 * INITIALIZED.
 */
package com.draratro.songpal.app.controller.alexa;

import com.draratro.songpal.tandemfamily.message.tandem.param.AlexaRegistrationStatus;

public class AlexaStatus {
    private String registrationToken;
    /**
     * Starts as INITIALIZED; the token stays null and the done flag false until their setters run.
     */
    private RegistrationStatus registrationStatus;
    /**
     * Can only be set to true; no method here clears it.
     */
    private boolean registrationDone;

    public AlexaStatus() {
        this.registrationStatus = RegistrationStatus.INITIALIZED;
    }

    /**
     * Returns the first status whose code matches. An unknown code also gives INITIALIZED, so
     * callers cannot tell it apart from a real INITIALIZED code.
     */
    public static RegistrationStatus fromCode(byte code) {
        for (RegistrationStatus status : RegistrationStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return RegistrationStatus.INITIALIZED;
    }

    /**
     * The comparison is exact and case-sensitive, so "Registered" or null both give INITIALIZED.
     */
    public static RegistrationStatus fromName(String value) {
        for (RegistrationStatus status : RegistrationStatus.values()) {
            if (status.getLabel().equals(value)) {
                return status;
            }
        }
        return RegistrationStatus.INITIALIZED;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public RegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    public boolean isRegistrationDone() {
        return registrationDone;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public void markRegistrationDone() {
        this.registrationDone = true;
    }

    public void setRegistrationStatus(RegistrationStatus registrationStatus) {
        this.registrationStatus = registrationStatus;
    }


    /**
     * Each code is taken from AlexaRegistrationStatus, so a byte from a tandem message maps
     * straight through fromCode.
     */
    public enum RegistrationStatus {
        INITIALIZED("initialized", AlexaRegistrationStatus.INITIALIZED.getCode()),
        REGISTERED("registered", AlexaRegistrationStatus.REGISTERED.getCode()),
        UNREGISTERED("unregistered", AlexaRegistrationStatus.UNREGISTERED.getCode());

        private final String label;
        private final byte code;

        RegistrationStatus(String label, byte code) {
            this.label = label;
            this.code = code;
        }

        byte getCode() {
            return code;
        }

        String getLabel() {
            return label;
        }
    }
}
