/*
 * Splits list rows into three header kinds and four element kinds; SerializableSuggestion picks
 * the favorite or place element itself, and other kinds are set with setSuggestionType.
 */
package via.rider.model

/**
 * The kinds of rows in the address suggestions list: section headers and the elements under them.
 */
enum class SuggestionType {
    SUGGESTION_TYPE_HEADER_FAVORITE,
    SUGGESTION_TYPE_HEADER_HISTORY,
    SUGGESTION_TYPE_HEADER_SUGGESTION,
    SUGGESTION_TYPE_FAVORITE_ELEMENT,
    SUGGESTION_TYPE_PLACE_ELEMENT,
    SUGGESTION_TYPE_AIRPORT_ELEMENT,
    SUGGESTION_TYPE_MANUAL_ELEMENT
}
