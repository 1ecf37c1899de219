/* Stand-in for PolyScope: the data model it hands to a node, a typed store kept between runs. */
package stubs.host;

import com.ur.urcap.api.domain.data.DataModel;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * get(key, default) returns the stored value when it has the default's type, else the default.
 */
public class HostDataModel implements DataModel {

	private final Map<String, Object> values = new TreeMap<>();
	private Runnable onChange = () -> { };

	public void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	private synchronized <T> T typed(String key, T defaultValue) {
		Object value = values.get(key);
		@SuppressWarnings("unchecked")
		T result = value != null && value.getClass() == defaultValue.getClass() ? (T) value : defaultValue;
		return result;
	}

	private void put(String key, Object value) {
		synchronized (this) {
			values.put(key, value);
		}
		onChange.run();
	}

	@Override
	public boolean get(String key, boolean defaultValue) {
		return typed(key, defaultValue);
	}

	@Override
	public int get(String key, int defaultValue) {
		return typed(key, defaultValue);
	}

	@Override
	public float get(String key, float defaultValue) {
		return typed(key, defaultValue);
	}

	@Override
	public String get(String key, String defaultValue) {
		return typed(key, defaultValue);
	}

	@Override
	public int[] get(String key, int[] defaultValue) {
		int[] value = typed(key, defaultValue);
		return value.clone();
	}

	@Override
	public void set(String key, boolean value) {
		put(key, value);
	}

	@Override
	public void set(String key, int value) {
		put(key, value);
	}

	@Override
	public void set(String key, float value) {
		put(key, value);
	}

	@Override
	public void set(String key, double value) {
		put(key, value);
	}

	@Override
	public void set(String key, String value) {
		put(key, value);
	}

	@Override
	public void set(String key, int[] value) {
		put(key, value.clone());
	}

	/** Writes every value, with its type, under prefix + key. */
	public synchronized void saveTo(Properties file, String prefix) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			String text = value instanceof int[] ? Arrays.toString((int[]) value).replaceAll("[\\[\\] ]", "") : value.toString();
			file.setProperty(prefix + entry.getKey(), value.getClass().getSimpleName() + ":" + text);
		}
	}

	/** Reads back what saveTo wrote under prefix. */
	public synchronized void loadFrom(Properties file, String prefix) {
		for (String name : file.stringPropertyNames()) {
			if (!name.startsWith(prefix)) {
				continue;
			}
			String[] typeAndText = file.getProperty(name).split(":", 2);
			String text = typeAndText[1];
			Object value;
			switch (typeAndText[0]) {
			case "Boolean":
				value = Boolean.parseBoolean(text);
				break;
			case "Integer":
				value = Integer.parseInt(text);
				break;
			case "Float":
				value = Float.parseFloat(text);
				break;
			case "Double":
				value = Double.parseDouble(text);
				break;
			case "int[]":
				value = text.isEmpty() ? new int[0] : Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray();
				break;
			default:
				value = text;
			}
			values.put(name.substring(prefix.length()), value);
		}
	}
}
