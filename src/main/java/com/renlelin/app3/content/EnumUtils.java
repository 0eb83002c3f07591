package com.renlelin.app3.content;

import android.content.Intent;
import android.os.Bundle;

/**
 * Carries an enum constant in a Bundle or an Intent, under its enum's class name.
 */
public final class EnumUtils {
    public static final EnumUtils INSTANCE = new EnumUtils();

    private EnumUtils() {
    }

    public static <E extends Enum<E>> Parser<E> parser(Class<E> type) {
        return new Parser<>(type);
    }

    public Writer forType(Enum<?> value) {
        return new Writer(value);
    }

    public static final class Parser<E extends Enum<E>> {
        private final Class<E> type;

        Parser(Class<E> type) {
            this.type = type;
        }

        /**
         * Null when the bundle holds no constant of this enum.
         */
        public E parse(Bundle bundle) {
            return bundle == null ? null : valueOf(bundle.getString(type.getName()));
        }

        public E parse(Intent intent) {
            return intent == null ? null : valueOf(intent.getStringExtra(type.getName()));
        }

        private E valueOf(String name) {
            return name == null ? null : Enum.valueOf(type, name);
        }
    }

    public static final class Writer {
        private final Enum<?> value;

        Writer(Enum<?> value) {
            this.value = value;
        }

        public void write(Bundle bundle) {
            bundle.putString(value.getDeclaringClass().getName(), value.name());
        }

        /**
         * Puts the constant into the intent; sending the intent is the caller's.
         */
        public void write(Intent intent) {
            intent.putExtra(value.getDeclaringClass().getName(), value.name());
        }
    }
}
