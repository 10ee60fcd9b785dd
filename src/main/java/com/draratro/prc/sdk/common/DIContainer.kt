package com.draratro.prc.sdk.common

/**
 * A simple DI container.
 *
 * Items are keyed by the class name followed by the optional name.
 */
class DIContainer {
    internal class Item<T>(val resolver: (DIContainer) -> T) {
        var value: T? = null
    }

    internal val items: MutableMap<String, Item<*>> = mutableMapOf()
}

/**
 * Builds the same key as register, where a null name appends "null"; an unregistered pair fails
 * the cast and throws.
 */
internal fun <T> DIContainer.resolve(cls: Class<T>, name: String? = null): T {
    val item = synchronized(items) {
        items[cls.name + name] as DIContainer.Item<T>
    }
    // A non-null result is cached and reused; a null result makes the resolver run again next
    // time.
    return item.value ?: item.resolver(this).also { item.value = it }
}

/**
 * Registering the same class and name again replaces the item and drops its cached value.
 */
internal fun <T> DIContainer.register(cls: Class<T>, name: String? = null, resolver: DIContainer.() -> T) {
    synchronized(items) {
        items[cls.name + name] = DIContainer.Item(resolver)
    }
}
