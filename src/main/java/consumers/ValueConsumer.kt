package consumers

/** The same consumer as [function.ValueConsumer], under the name the dispatcher uses. */
typealias ValueConsumer = function.ValueConsumer
