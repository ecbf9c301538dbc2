package source

/** Names a period; one with an ad group index plays an ad. */
data class PeriodKey(val periodUid: Any?, val adGroupIndex: Int = -1) {
    fun isAd(): Boolean = adGroupIndex != -1
}
