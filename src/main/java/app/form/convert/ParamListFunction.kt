package app.form.convert

/**
 * A function of [mode] over its [params], as built by [ParamsFunctionFactory].
 */
class ParamListFunction(@JvmField val mode: Int, @JvmField val params: List<*>)
