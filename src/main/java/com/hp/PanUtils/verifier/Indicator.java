package com.hp.PanUtils.verifier;

/**
 * It contains a single indicator string, and a Boolean value for "Required".
 */
class Indicator {

    // A friendly way to get whether or not this indicator is required.
    boolean getRequired() {
        return bRequired;
    }

    // A friendly way to set whether or not this indicator is required.
    void setRequired(boolean bInRequired) {
        bRequired = bInRequired;
    }

    // A friendly way to set the value of this indicator.
    // The format of the string is the indicator itself, followed by "***", followed by the components.
    void setIndicatorAndComponents(String sInIndicatorAndComponents) {
        sIndicatorAndComponents = sInIndicatorAndComponents;
    }

    // A friendly way to get the value of this indicator.
    String getIndicator() {
        // The stored string must contain "***", or substring throws. "rpm++X++1.0***c" gives
        // "rpm++X++1.0".
        return sIndicatorAndComponents.substring(0, sIndicatorAndComponents.indexOf("***"));
    }

    // A friendly way to get the components of this indicator.
    String getComponents() {
        // Everything after the first "***"; "c" in the example above.
        return sIndicatorAndComponents.substring(sIndicatorAndComponents.indexOf("***") + 3);
    }

    private boolean bRequired;
    private String sIndicatorAndComponents;

}
