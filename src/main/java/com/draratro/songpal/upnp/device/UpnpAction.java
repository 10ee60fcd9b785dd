/*
 * Models a UPnP service action as a name plus an ordered list of arguments. Each argument carries
 * a name, a direction and the name of its related state variable. The nested builders assemble
 * both kinds of value. UpnpAction.Builder.build passes its list straight to the constructor, which
 * wraps it in a read-only view instead of copying it, so arguments added to the same builder after
 * build still appear in the built action.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.ArgsCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpnpAction {

    public enum Direction {
        in, out;

        /**
         * Matches only the exact lowercase strings "in" and "out"; any other text, including "IN"
         * or null, returns null instead of throwing, so callers must check the result.
         */
        public static Direction fromString(final String direction) {
            if ("in".equals(direction)) {
                return in;
            }
            if ("out".equals(direction)) {
                return out;
            }
            return null;
        }
    }

    public static class Argument {

        public final String name;
        public final Direction direction;
        public final String relatedStateVariable;

        public Argument(final String name, final Direction direction, final String relatedStateVariable) {
            this.name = name;
            this.direction = direction;
            this.relatedStateVariable = relatedStateVariable;
        }

        public static class Builder {

            private String name;
            private Direction direction;
            private String relatedStateVariable;

            /**
             * Fields that were never set stay null; nothing is validated here.
             */
            public Argument build() {
                return new Argument(name, direction, relatedStateVariable);
            }

            public Builder setDirection(final Direction direction) {
                this.direction = direction;
                return this;
            }

            public Builder setName(final String name) {
                this.name = name;
                return this;
            }

            public Builder setRelatedStateVariable(final String relatedStateVariable) {
                this.relatedStateVariable = relatedStateVariable;
                return this;
            }

        }

    }

    public static class Builder {

        private String name;
        private List<Argument> arguments;

        /**
         * Starts with an empty mutable list so addArgument works without calling setArguments
         * first.
         */
        public Builder() {
            this.arguments = new ArrayList<Argument>();
        }

        public Builder addArgument(final Argument argument) {
            arguments.add(argument);
            return this;
        }

        public UpnpAction build() {
            return new UpnpAction(name, arguments);
        }

        /**
         * Replaces the whole list rather than appending to it, and keeps the caller's list by
         * reference, so later addArgument calls change that list and need it to be mutable.
         */
        public Builder setArguments(final List<Argument> arguments) {
            ArgsCheck.notNull(arguments);
            this.arguments = arguments;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

    }

    public final String name;
    public final List<Argument> arguments;

    public UpnpAction(final String name, final List<Argument> arguments) {
        this.name = name;
        // Read-only view over the given list; no copy is made, so changes made through the
        // original list are still visible here.
        this.arguments = Collections.unmodifiableList(arguments);
    }

}
