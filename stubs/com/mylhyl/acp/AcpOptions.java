/*
 * Stand-in for the Acp permission helper (com.mylhyl.acp), which is not served: the permissions asked
 * and the texts of the dialog shown when some are denied.
 */
package com.mylhyl.acp;

public class AcpOptions {
    String[] permissions;
    String deniedMessage, deniedCloseBtn, deniedSettingBtn;

    public static class Builder {
        private final AcpOptions options = new AcpOptions();

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            options.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            options.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            options.deniedSettingBtn = deniedSettingBtn;
            return this;
        }

        public AcpOptions build() {
            return options;
        }
    }
}
