// Stand-in for the LINE SDK's LoginDelegate (no LINE app or server here).
package com.linecorp.linesdk;

public interface LoginDelegate {
    final class Factory {
        private Factory() {
        }

        public static LoginDelegate create() {
            return new LoginDelegate() {
            };
        }
    }
}
