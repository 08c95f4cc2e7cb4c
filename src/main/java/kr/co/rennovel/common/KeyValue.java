/*
 * Pairs two public, mutable strings, and the constructor stores both as given.
 */
package kr.co.rennovel.common;

class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
