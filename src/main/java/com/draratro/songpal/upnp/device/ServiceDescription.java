/*
 * Lookup tables of a service's actions and state variables, keyed by name and filled from SDParser
 * through the Builder. Queries are by exact name, and the list getters return fresh copies of the
 * map values.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.ArgsCheck;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ServiceDescription {
    private final Map<String, UpnpAction> actions = new HashMap<>();

    private final Map<String, StateVariable> stateVariables = new HashMap<>();

    /**
     * If two entries share a name, the later one in the builder list replaces the earlier; an
     * entry with a null name is stored under the null key.
     */
    private ServiceDescription(Builder builder) {
        for (UpnpAction action : builder.actions) {
            actions.put(action.name, action);
        }
        for (StateVariable variable : builder.stateVariables) {
            stateVariables.put(variable.name, variable);
        }
    }

    public static ServiceDescription parse(Reader xmlReader) throws UnsupportedDescriptionException, IOException, XmlPullParserException {
        return SDParser.parse(xmlReader);
    }

    public static ServiceDescription parseString(String xmlStr) throws UnsupportedDescriptionException, IOException, XmlPullParserException {
        return SDParser.parse(new StringReader(xmlStr));
    }

    public boolean hasAction(String actionName) {
        return actions.containsKey(actionName);
    }

    public UpnpAction getAction(String actionName) {
        return actions.get(actionName);
    }

    public List<UpnpAction> getActions() {
        // A new list on each call, so callers may change it freely; its order follows the hash
        // map, not the document.
        return new ArrayList<>(actions.values());
    }

    public StateVariable getStateVariable(String variableName) {
        return stateVariables.get(variableName);
    }

    public List<StateVariable> getStateVariables() {
        return new ArrayList<>(stateVariables.values());
    }

    public static class Builder {
        private List<UpnpAction> actions = new ArrayList<>();

        private List<StateVariable> stateVariables = new ArrayList<>();

        /**
         * Protected, so outside this package only subclasses can fill a builder; SDParser in the
         * same package uses these setters.
         */
        protected Builder setActions(List<UpnpAction> actions) {
            ArgsCheck.notNull(actions);
            this.actions = actions;
            return this;
        }

        protected Builder setStateVariables(List<StateVariable> stateVariables) {
            ArgsCheck.notNull(stateVariables);
            this.stateVariables = stateVariables;
            return this;
        }

        public ServiceDescription build() {
            return new ServiceDescription(this);
        }
    }
}
