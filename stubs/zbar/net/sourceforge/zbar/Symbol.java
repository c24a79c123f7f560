// Stands in for ZBar's net.sourceforge.zbar.Symbol (the native ZBar library is not available
// here): one decoded code and its text.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
