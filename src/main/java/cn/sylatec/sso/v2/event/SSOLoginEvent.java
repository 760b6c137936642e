/*
 * Adds no fields or behaviour of its own; the result code is held entirely by LegacyIntHolder.
 */
package cn.sylatec.sso.v2.event;

import cn.sylatec.sso.v2.legacy.LegacyIntHolder;

/**
 * Posted sticky when a login or a WeChat bind ends; value is the result code. It is a
 * LegacyIntHolder, so the subscribers of that type receive it too.
 */
public class SSOLoginEvent extends LegacyIntHolder {

    public SSOLoginEvent(int resultCode) {
        super(resultCode);
    }
}
