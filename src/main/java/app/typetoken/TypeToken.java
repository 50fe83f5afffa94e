package app.typetoken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Types;

import app.guava.Preconditions;

/**
 * Carries a full generic Type at runtime. Create it with an anonymous subclass, such as new
 * TypeToken<List<String>>() {}, or with get().
 */
public  class TypeToken<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int hashCode;

    /** 该构造函数只能被TypeToken的子类们来调用 */
    protected TypeToken() {
        // 获取当前子类TypeToken直接父类的泛型。此处的runtimeType是sub TypeToken中声明。内部类型在此时是参数化类型
        runtimeType = getSuperclassTypeParameter(getClass());
        // 获得运行期类型的原始类型
        rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        // Cached because the type never changes after construction.
        hashCode = runtimeType.hashCode();
    }
    /**
     * 获取直接父类的第一个泛型参数的type。
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass written without a type argument has a plain Class as superclass, so there is
        // no argument to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // 泛型参数的真实类型
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
    /** 运行时类型的原始类型 */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares only runtimeType, so a subclass instance and a get() result for the same type
        // are equal.
        return o instanceof TypeToken
                && $Gson$Types.equals(runtimeType, ((TypeToken<?>) o).runtimeType);
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(runtimeType);
    }
    /**
     * Returns an instance of type token {@code <T>} which represents the given
     * raw type {@code [Set<T>].}
     * 返回具有指定 rawType [Set<T>] 属性的 TypeToken 对象；
     */
    public static <T> TypeToken<T> get(Class<T> type) {
        // Uses the package-private constructor, so no subclass is needed.
        return new TypeToken<T>(type);
    }
    /**
     * Returns an instance of type token {@code <T>} which represents the
     * given generic type {@code [Set<T>].}
     * 返回具有指定 runtimeType[Set<T>] 属性的 TypeToken 对象
     */
    public static TypeToken<?> get(Type type) {
        return new TypeToken<Object>(type);
    }
    /** Unsafe. Constructs a type literal manually. */
    @SuppressWarnings("unchecked")
    TypeToken(Type type) {
        Preconditions.checkNotNull(type);
        this.runtimeType = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        this.hashCode = runtimeType.hashCode();
    }

    /** 获取运行时类型 */
    public final Type getType() {
        return runtimeType;
    }
}
