/*
 * Reads, writes and creates values at the end of a chain of field names, walking an object graph
 * one field per name. At each level a name is looked up among the current class's declared fields,
 * then its direct superclass's, then among fields whose SerializedName annotation matches, after
 * '-' becomes '_' (and, for reads and writes, 'default' becomes '_default'). Errors are printed
 * and give a null result or leave the object unchanged.
 */
package com.prirovio.core.utils;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
	/**
	 * 按字段路径逐层读取成员值，字段名中的 "-" 会替换为 "_"，"default" 对应 _default 字段
	 * 
	 * @param source
	 * @param filedPaths 逐层的字段名
	 * @return 字段值，任一层为 null 或出错时返回 null
	 */
	public static Object getFieldValue(Object source, String... filedPaths) {
		try {
			for (String filedPath : filedPaths) {
				// Example: path "max-age" looks for field max_age, and "default", which cannot be
				// a Java field name, maps to _default.
				if (filedPath.equals("default")) {
					filedPath = "_default";
				}
				try {
					Field field = source.getClass().getDeclaredField(filedPath.replace("-", "_"));
					field.setAccessible(true);
					source = field.get(source);
				} catch (NoSuchFieldException e) {
					try {
						Field field = source.getClass().getSuperclass().getDeclaredField(filedPath.replace("-", "_"));
						field.setAccessible(true);
						source = field.get(source);
					} catch (NoSuchFieldException e1) {
						// source is cleared first, so when no annotated field matches, the null
						// check below ends the walk with null.
						Object tmp = source;
						source = null;
						Field[] fields = tmp.getClass().getDeclaredFields(); // 得到所有的field
						for (Field field : fields) {
							SerializedName serializedName = field.getAnnotation(SerializedName.class);
							if (serializedName != null) {
								// Matching ignores case here, whereas setFieldValue and
								// newInstanceField compare names exactly.
								if (filedPath.equalsIgnoreCase(serializedName.value())) { // 指定成员变量名
									field.setAccessible(true); // 修改访问权限
									source = field.get(tmp);
									break;
								}
							}
						}
					}
				}
				if (source == null) {
					return null;
				}
			}
			return source;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按字段路径逐层设置成员属性。中间层为 null 时，若 value 非 null，
	 * 则用该字段类型的无参构造创建实例；若 value 为 null，则不再设置。
	 * 
	 * @param source     对象
	 * @param value
	 * @param filedPaths 逐层的字段名，字段名中的 "-" 会替换为 "_"
	 */
	public static void setFieldValue(Object source, Object value, String... filedPaths) {
		try {
			for (int i = 0; i < filedPaths.length; i++) {
				Field field = null;
				String filedPath = filedPaths[i];
				if (filedPath.equals("default")) {
					filedPath = "_default";
				}
				try {
					field = source.getClass().getDeclaredField(filedPath.replace("-", "_"));
				} catch (NoSuchFieldException e) {
					try {
						field = source.getClass().getSuperclass().getDeclaredField(filedPath.replace("-", "_"));
					} catch (NoSuchFieldException e1) {
						Field[] fields = source.getClass().getDeclaredFields(); // 得到所有的field
						for (Field f : fields) {
							SerializedName serializedName = f.getAnnotation(SerializedName.class);
							if (serializedName != null) {
								if (filedPath.equals(serializedName.value())) { // 指定成员变量名
									field = f;
									break;
								}
							}
						}
					}
				}
				// A name that matches no field leaves source unchanged, so the next name is looked
				// up on the same object.
				if (field != null) {
					field.setAccessible(true); // 修改访问权限
					if (i == filedPaths.length - 1) {
						field.set(source, value);
					} else {
						Object parent = source;
						source = field.get(parent);
						// Example: setFieldValue(cfg, "x", "app", "name") with cfg.app null builds
						// app through its no-arg constructor, stores it on cfg, then sets name on
						// it; with a null value the walk stops here and nothing is written.
						if (value != null && source == null) {
							// 需要特殊处理，需要设置一个实例对象
							source = field.getType().newInstance();
							field.set(parent, source);
						} else if (value == null && source == null) {
							break;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取或构建一个field的实例对象
	 * 
	 * @param source
	 * @param filedPaths
	 * @return
	 */
	public static Object newInstanceField(Object source, String... filedPaths) {
		try {
			for (String filedPath : filedPaths) {
				Field field = null;
				Object parent = source;
				try {
					field = parent.getClass().getDeclaredField(filedPath.replace("-", "_"));
					field.setAccessible(true);
					source = field.get(parent);
				} catch (NoSuchFieldException e) {
					try {
						field = parent.getClass().getSuperclass().getDeclaredField(filedPath.replace("-", "_"));
						field.setAccessible(true);
						source = field.get(parent);
					} catch (Exception e1) {
						// At this point source still equals parent, because the failed lookups did
						// not reassign it.
						Field[] fields = source.getClass().getDeclaredFields(); // 得到所有的field
						for (Field fd : fields) {
							SerializedName serializedName = fd.getAnnotation(SerializedName.class);
							if (serializedName != null) {
								if (filedPath.equals(serializedName.value())) { // 指定成员变量名
									fd.setAccessible(true);
									field = fd;
									source = fd.get(parent);
									break;
								}
							}
						}
					}
				}
				// Every null along the path, the last one included, is replaced by a new instance,
				// so a null return means an error occurred.
				if (field != null && source == null) {
					// 需要特殊处理，需要设置一个实例对象
					source = field.getType().newInstance();
					field.set(parent, source);
				}
			}
			return source;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 执行类的方法
	 * 
	 * @param source     对象
	 * @param methodName 方法名
	 * @return 方法的返回值
	 */
	public static Object invokeMethod(Object source, String methodName) {
		try {
			// Finds only no-parameter methods declared on the object's own class; a method that
			// returns null and a failed call both give null.
			Method method = source.getClass().getDeclaredMethod(methodName);
			method.setAccessible(true);
			return method.invoke(source);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

}
