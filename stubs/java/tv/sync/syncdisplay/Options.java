// Stand-in for SyncDisplay's Options (tv.sync.syncdisplay, not served on Maven Central): automatic content recognition and audio buffer injection switches.
package tv.sync.syncdisplay;

import android.content.Context;

public class Options {

    final boolean acr;
    final boolean bufferInjection;

    private Options(boolean acr, boolean bufferInjection) {
        this.acr = acr;
        this.bufferInjection = bufferInjection;
    }

    public static class Builder {
        private boolean acr;
        private boolean bufferInjection;

        public Builder(Context context) {
        }

        public Builder setAcr(boolean acr) {
            this.acr = acr;
            return this;
        }

        public Builder setBufferInjection(boolean bufferInjection) {
            this.bufferInjection = bufferInjection;
            return this;
        }

        public Options build() {
            return new Options(acr, bufferInjection);
        }
    }
}
