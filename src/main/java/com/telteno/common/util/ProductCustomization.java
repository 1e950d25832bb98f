/*
 * Defines two product variants, each carrying a compiled customer-number pattern. The variant in
 * use is DT when a resource named "dt" is found relative to the class from ClassUtils.thisClass(),
 * and FSC otherwise.
 */
package com.telteno.common.util;

import com.telteno.common.lang.ClassUtils;

import java.util.regex.Pattern;

public enum ProductCustomization
{
    DT("([0-9])*"),
    FSC("([a-zA-Z0-9-])*") {
        @Override
        public boolean isValidCustomNumber(String customerNumber) {
            // FSC needs a "1-" prefix plus at least one more character: "1-A" passes, "1-" fails.
            // The pattern is not consulted.
            return customerNumber.startsWith("1-") && customerNumber.length() > "1-".length();
        }
    };

    private final Pattern customerNumberPattern;

    public static ProductCustomization getCurrentProductCustomization()
    {
        return ClassUtils.thisClass().getResource("dt") != null ? DT : FSC;
    }

    private ProductCustomization(String customerNumberPattern)
    {
        this.customerNumberPattern = Pattern.compile(customerNumberPattern);
    }

    public Pattern getCustomerNumberPattern()
    {
        return customerNumberPattern;
    }

    public boolean isValidCustomNumber(String customerNumber) {
        return true;
    }
}
