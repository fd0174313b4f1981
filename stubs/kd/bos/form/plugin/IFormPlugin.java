// Stand-in for the hosting platform's page plugin type.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
