package com.draratro.songpal.tandemfamily;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** UUIDs and names used for the connections. */
public final class SppConnectionContract {

    /** The interface of device A. */
    static public interface DevASpec {
        /** The UUID of device A. */
        UUID getUuid();

        /** The name of device A. */
        String getServiceName();
    }

    /** The interface of device B. */
    static public interface DevBSpec {
        /** The service UUID of device B. */
        UUID getServiceUuid();

        /** The characteristic UUID of device B. */
        UUID getCharacteristicUuid();
    }

    /** The configuration of {@link Tandem} application. */
    static public final class Tandem {

        /** The spec of device A. */
        static public final DevASpec SPEC = new DevASpec() {
            // The peer must use this same UUID, so the value cannot change on one side alone.
            @Override
            public UUID getUuid() {
                return UUID.fromString("91819D50-5D72-4478-A001-29EB2C763568");
            }

            @Override
            public String getServiceName() {
                // Returned as is. Changing it changes the name this spec reports.
                return "com.draratro.songpal.tandem";
            }
        };

        /** The Primary spec of device B. */
        static public final DevBSpec PRIMARY_SPEC = new DevBSpec() {
            @Override
            public UUID getServiceUuid() {
                // UUID.fromString ignores case, so the lowercase groups give the same value as
                // uppercase ones.
                return UUID.fromString("B9B213CE-EEAB-49e4-8FD9-AA478ED1B26B");
            }

            @Override
            public UUID getCharacteristicUuid() {
                return UUID.fromString("6BB2D18E-47AA-D98F-e449-ABEECE13B2B9");
            }
        };

        /** The Secondary spec of device B. */
        static public final DevBSpec SECONDARY_SPEC = new DevBSpec() {
            @Override
            public UUID getServiceUuid() {
                return UUID.fromString("764CBF0D-BBCB-438F-A8BB-6B92759D6053");
            }

            @Override
            public UUID getCharacteristicUuid() {
                return UUID.fromString("53609D75-926B-BBA8-8F43-CBBB0DBF4C76");
            }
        };

        /**
         * All supported specs of device B.
         */
        static public final List<DevBSpec> supportedSpecs = Arrays.asList(SECONDARY_SPEC, PRIMARY_SPEC);
    }

    /** The configuration of <i>Fiestable</i> application. */
    static public final class Fiestable {

        /**
         * The spec of device A.
         */
        static public final DevASpec SPP_SERVICE = new DevASpec() {
            @Override
            public UUID getUuid() {
                // Mixed case is accepted, as UUID.fromString ignores case.
                return UUID.fromString("45C0A71F-E170-4c67-A0B8-ACC6D0E8A0A9");
            }

            @Override
            public String getServiceName() {
                return "Fiestable SPP";
            }
        };

        /** The Primary spec of device B. */
        static public final DevBSpec PRIMARY_SPEC = new DevBSpec() {
            @Override
            public UUID getServiceUuid() {
                return UUID.fromString("B05E5C7F-3A34-4d7a-91FA-F028625D2BE3");
            }

            @Override
            public UUID getCharacteristicUuid() {
                return UUID.fromString("E32B5D62-28F0-FA91-7a4d-343A7F5C5EB0");
            }
        };

        /** The Secondary spec of device B. */
        static public final DevBSpec SECONDARY_SPEC = new DevBSpec() {
            @Override
            public UUID getServiceUuid() {
                return UUID.fromString("A546390E-C254-4C35-AC74-8F415A4FF975");
            }

            @Override
            public UUID getCharacteristicUuid() {
                return UUID.fromString("75F94F5A-418F-74AC-354C-54C20E3946A5");
            }
        };
    }

}
