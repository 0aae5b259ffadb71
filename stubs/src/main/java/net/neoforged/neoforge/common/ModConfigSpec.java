// Stand-in for NeoForge's ModConfigSpec (stubs/, not NeoForge): boolean options with comments and defaults,
// read from the mod's TOML file when the container registers the spec.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<BooleanValue> values;

    private ModConfigSpec(List<BooleanValue> values) {
        this.values = values;
    }

    /** Writes each option that the file lacks with its comment and default, then reads every option. */
    public void load(CommentedFileConfig file) {
        file.load();
        for (BooleanValue value : values) {
            if (!file.contains(value.path)) {
                file.set(value.path, value.defaultValue);
                file.setComment(value.path, " " + value.comment);
            }
            value.value = file.<Boolean>get(value.path);
        }
        file.save();
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, comment);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class BooleanValue {
        private final String path;
        private final boolean defaultValue;
        private final String comment;
        private Boolean value;

        BooleanValue(String path, boolean defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public boolean get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }
    }
}
