/*
 * Enumerates favorite kinds, each with an integer id that serialization writes instead of its
 * name.
 */
package data

import kotlinx.serialization.Serializable

@Serializable(with = FavoriteTypeIntSerializer::class)
enum class FavoriteType(var id: Int) {
    FILTER( 1 ),
    DASHBOARD( 2 )
    ;

    companion object{
        /**
         * Any id other than 1, including unknown ones, yields DASHBOARD.
         */
        fun byId(id: Int): FavoriteType  =
             if (id == 1)  FILTER else DASHBOARD

        fun byType(instance: Any): FavoriteType =
            if (instance is TaskFilter) FILTER else DASHBOARD

    }
}
