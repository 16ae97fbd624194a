// Stand-in for Firebase Realtime Database: the database is a tree kept in memory (maps of children,
// lists stored as maps keyed 0..n-1), written and watched through DatabaseReference; watches hear
// the current value when added and each change after, on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
	private static final FirebaseDatabase instance = new FirebaseDatabase();

	final Map<Object, List<String>> watches = Collections.synchronizedMap(new LinkedHashMap<>());
	private Object root;
	private long pushCount;

	public static FirebaseDatabase getInstance() {
		return instance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, new ArrayList<>());
	}

	synchronized String pushKey() {
		return String.format("-%013d%06d", System.currentTimeMillis(), ++pushCount);
	}

	void watch(final List<String> path, final Object listener) {
		// A listener added again replaces its earlier path here; the real client lets one listener
		// watch several places.
		watches.put(listener, path);
		Tasks.call(() -> {
			tell(listener, path, null, get(root, path), true);
			return null;
		});
	}

	/** On the main looper: the old tree stays as it was, so each watch compares its old and new value. */
	void set(List<String> path, Object value) {
		Object before = root;
		root = put(root, path, 0, toNode(value));
		List<Map.Entry<Object, List<String>>> all;
		synchronized (watches) {
			all = new ArrayList<>(watches.entrySet());
		}
		for (Map.Entry<Object, List<String>> watch : all) {
			tell(watch.getKey(), watch.getValue(), get(before, watch.getValue()), get(root, watch.getValue()), false);
		}
	}

	private void tell(Object listener, List<String> path, Object before, Object now, boolean first) {
		if (!watches.containsKey(listener) || !first && Objects.equals(before, now)) {
			return;
		}
		String key = path.isEmpty() ? null : path.get(path.size() - 1);
		if (listener instanceof ValueEventListener) {
			((ValueEventListener) listener).onDataChange(new DataSnapshot(key, toValue(now)));
			return;
		}
		ChildEventListener children = (ChildEventListener) listener;
		Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
		Map<?, ?> current = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
		for (Map.Entry<?, ?> child : old.entrySet()) {
			if (!current.containsKey(child.getKey())) {
				children.onChildRemoved(new DataSnapshot((String) child.getKey(), toValue(child.getValue())));
			}
		}
		String previous = null;
		for (Map.Entry<?, ?> child : current.entrySet()) {
			DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), toValue(child.getValue()));
			if (!old.containsKey(child.getKey())) {
				children.onChildAdded(snapshot, previous);
			} else if (!old.get(child.getKey()).equals(child.getValue())) {
				children.onChildChanged(snapshot, previous);
			}
			previous = (String) child.getKey();
		}
	}

	private static Object get(Object node, List<String> path) {
		for (String key : path) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	private static Object put(Object node, List<String> path, int at, Object value) {
		if (at == path.size()) {
			return value;
		}
		TreeMap<String, Object> map = new TreeMap<>();
		if (node instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> children = (Map<String, Object>) node;
			map.putAll(children);
		}
		Object child = put(map.get(path.get(at)), path, at + 1, value);
		if (child == null) {
			map.remove(path.get(at));
		} else {
			map.put(path.get(at), child);
		}
		return map.isEmpty() ? null : map;
	}

	private static Object toNode(Object value) {
		if (value instanceof List) {
			Map<String, Object> map = new HashMap<>();
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				map.put(String.valueOf(i), list.get(i));
			}
			value = map;
		}
		// Leaves are kept as given, so an Integer reads back as Integer; the real client gives
		// Long for whole numbers.
		if (!(value instanceof Map)) {
			return value;
		}
		TreeMap<String, Object> node = new TreeMap<>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			Object child = toNode(entry.getValue());
			if (child != null) {
				node.put(String.valueOf(entry.getKey()), child);
			}
		}
		return node.isEmpty() ? null : node;
	}

	private static Object toValue(Object node) {
		if (!(node instanceof Map)) {
			return node;
		}
		Map<?, ?> map = (Map<?, ?>) node;
		List<Object> list = new ArrayList<>();
		Map<String, Object> value = new HashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			value.put((String) entry.getKey(), toValue(entry.getValue()));
		}
		for (int i = 0; value.containsKey(String.valueOf(i)); i++) {
			list.add(value.get(String.valueOf(i)));
		}
		// Only keys exactly 0..n-1 make a list here; the real client also makes one, with nulls,
		// when more than half of the keys up to the largest are present.
		return list.size() == value.size() ? list : value;
	}
}
