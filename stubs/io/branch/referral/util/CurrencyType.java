// Stand-in for io.branch.referral.util.CurrencyType (Branch SDK: served, but its events go to Branch's
// servers): ISO 4217 codes; the app looks a store price's currency code up with valueOf, which throws for a
// code not listed (the app catches that).
package io.branch.referral.util;

public enum CurrencyType {
    AED, ARS, AUD, BGN, BRL, CAD, CHF, CLP, CNY, COP, CZK, DKK, EGP, EUR, GBP, HKD, HUF, IDR, ILS, INR,
    JPY, KRW, KZT, MXN, MYR, NGN, NOK, NZD, PEN, PHP, PKR, PLN, QAR, RON, RUB, SAR, SEK, SGD, THB, TRY,
    TWD, UAH, USD, VND, ZAR
}
