package com.welvatra.stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桩服务器的内存数据：按表名存放的 JSONObject 列表，以及上传的文件。
 * 初始数据取自 stubs/server/com/welvatra/stub/data.json 及同目录各部分的 data_*.json（{表名: [行, ...]}）。
 */
public class Store {
	/** 初始数据文件，相对于工程目录 */
	public static final String DATA_FILE = "stubs/server/com/welvatra/stub/data.json";

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	// 新记录的编号从 1000 起，不与初始数据的编号重复
	private long nextId = 1000;

	public Store(JSONObject seed) throws JSONException {
		add(seed);
	}

	/**
	 * 并入初始数据
	 */
	private void add(JSONObject seed) throws JSONException {
		Iterator<String> names = seed.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONArray rows = seed.getJSONArray(name);
			List<JSONObject> table = table(name);
			for (int i = 0; i < rows.length(); i++) {
				table.add(rows.getJSONObject(i));
			}
		}
	}

	/**
	 * 读初始数据文件
	 */
	public static Store load() {
		File file = new File(System.getProperty("user.dir"), DATA_FILE);
		try {
			Store store = new Store(read(file));
			File[] parts = file.getParentFile().listFiles();
			for (File part : parts) {
				if (part.getName().startsWith("data_") && part.getName().endsWith(".json")) {
					store.add(read(part));
				}
			}
			return store;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad data in " + file, e);
		}
	}

	private static JSONObject read(File file) throws IOException, JSONException {
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (JSONException e) {
			throw new JSONException("bad data in " + file + ": " + e.getMessage());
		}
	}

	/**
	 * 表的全部行（可增删），没有时建空表
	 */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<JSONObject>();
			tables.put(name, table);
		}
		return table;
	}

	/**
	 * 新编号
	 */
	public synchronized String nextId() {
		return String.valueOf(nextId++);
	}

	/**
	 * 第一行 key 的值（按字符串比较）等于 value 的，没有时 null
	 */
	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * key 的值（按字符串比较）等于 value 的所有行
	 */
	public List<JSONObject> findAll(String table, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	public synchronized void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/**
	 * 上传的文件，没有时 null
	 */
	public synchronized byte[] getFile(String path) {
		return files.get(path);
	}
}
