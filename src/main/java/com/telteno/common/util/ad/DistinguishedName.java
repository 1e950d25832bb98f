/*
 * Splits an LDAP-style distinguished name into its comma-separated components, keeping
 * backslash-escaped commas inside a component. Ordering, re-joining and container lookup then work
 * on the stored list, whose first element is the leftmost component.
 */
package com.telteno.common.util.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistinguishedName {

    private final List<String> components = new ArrayList<String>();

    public static DistinguishedName parseDN(String str) {
        DistinguishedName ret = new DistinguishedName();

        str = reverse(str);

        // In the reversed string an escaped comma is followed by a backslash, so the
        // lookahead splits only on unescaped commas.
        final String[] components = str.split("\\,(?!\\\\)");

        for (String s : components) {
            s = s.trim();
            if (!s.isEmpty()) {
                ret.components.add(reverse(s).trim());
            }
        }

        // Components were collected in reversed order, so this restores left-to-right order; for
        // example "CN=a\,b,OU=x" yields [CN=a\,b, OU=x] with the escape kept.
        Collections.reverse(ret.components);
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for (String c : components) {
            ret.append(String.format("{%s}", c));
        }
        return ret.toString();
    }

    public String toDnString() {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < components.size(); i++) {
            ret.append(String.format("%s%s", i == 0 ? "" : ",", components.get(i)));
        }
        return ret.toString();
    }

    /**
     * Compares component by component from the leftmost, ignoring case. When one list runs out,
     * the longer name sorts first, so CN=x,DC=a against CN=x gives -1.
     */
    public static int compare(DistinguishedName dn1, DistinguishedName dn2) {
        int i = 0;
        while (true) {
            boolean f1 = i >= dn1.components.size();
            boolean f2 = i >= dn2.components.size();
            if (f1 || f2) {
                return (f1 && f2) ? 0 : (f1 ? 1 : -1);
            }

            int tmp = dn1.components.get(i).compareToIgnoreCase(dn2.components.get(i));
            if (tmp != 0) {
                return tmp;
            }

            i++;
        }
    }

    /**
     * Drops the leftmost component; an empty or one-component name gives an empty result.
     */
    public DistinguishedName getContainerDn() {
        DistinguishedName ret = new DistinguishedName();
        for (int i = 1; i < components.size(); i++) {
            ret.components.add(components.get(i));
        }
        return ret;
    }

    private static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

}
