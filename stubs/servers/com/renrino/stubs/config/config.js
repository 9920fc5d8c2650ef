// Sample config script served by ConfigServer's README start (test data; sets no expiration).
// Shows a message once per config version and records the version.
function process() {
  var h = new Packages.com.renrino.config.AVScriptHelper();
  if (h.getVersion() < 1) {
    h.showMessage("Config", "Hello from the config server stand-in.");
    h.setVersion(1);
  }
  return "ok";
}
