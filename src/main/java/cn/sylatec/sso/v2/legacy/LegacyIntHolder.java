/*
 * Wraps one int in a public mutable field, so holders of the same object see each other's changes
 * to value.
 */
package cn.sylatec.sso.v2.legacy;

@Deprecated
public class LegacyIntHolder {

    public int value;


    public LegacyIntHolder(int value) {
        this.value = value;
    }
}
