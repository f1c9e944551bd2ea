// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal), which no registry serves:
// keeps the values given to the setters that the app calls.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    final boolean[] flags;

    private FunctionConfig(Builder builder) {
        flags = builder.flags.clone();
    }

    public static class Builder {
        private final boolean[] flags = new boolean[8];

        private Builder set(int index, boolean value) {
            flags[index] = value;
            return this;
        }

        public Builder a(boolean value) {
            return set(0, value);
        }

        public Builder b(boolean value) {
            return set(1, value);
        }

        public Builder c(boolean value) {
            return set(2, value);
        }

        public Builder d(boolean value) {
            return set(3, value);
        }

        public Builder e(boolean value) {
            return set(4, value);
        }

        public Builder f(boolean value) {
            return set(5, value);
        }

        public Builder g(boolean value) {
            return set(6, value);
        }

        public Builder h(boolean value) {
            return set(7, value);
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
