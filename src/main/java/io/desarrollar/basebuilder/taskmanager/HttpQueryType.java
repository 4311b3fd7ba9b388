/*
 * Labels each HTTP request, so listeners and parsing can tell which query finished.
 */
package io.desarrollar.basebuilder.taskmanager;

public enum HttpQueryType {
    GetAllLayoutsQuery,
    WarLayoutsQuery,
    TrophyLayoutsQuery,
    FarmingLayoutsQuery,
    HybridLayoutsQuery,
    TownhallLayoutsQuery,
    BuilderhallLayoutsQuery,
    GetTranslation,
    SubmitTranslation,
    PromotionDataQuery
}
