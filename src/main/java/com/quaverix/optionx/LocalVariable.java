/*
 * Gathers the app's in-memory values in one place: a single static reply string and a set of plain
 * holders, one for each kind of row a list or screen shows. Callers build each holder once, from
 * stored rows or parsed replies, by passing every value positionally to its constructor, and then
 * read the public fields directly. Nothing is validated, so any field may be null or hold the text
 * "null". Only eventObj defines equality, by event id. Only exhibitorObj carries ordering, through
 * three comparators that share one numeric-or-text comparison. myItineraryObj2 is the one holder
 * that can travel inside a Bundle.
 */
package com.quaverix.optionx;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Shared in-memory values: the last exhibitor reply handed to StorageService, and the plain
 * data objects the lists and adapters show.
 */
public class LocalVariable {

    /** Raw exhibitor reply JSON, set before StorageService is asked to store it. */
    public static String exhibitorInfo;

    /** One entry of the event detail drawer: a built-in icon, or an icon URL when replaced. */
    public static class drawerObj {
        /**
         * EventDetailActivity fills this with the module name itself, the same text it matches
         * against the disabled-module rows and the menu-icon rows.
         */
        public String drawerTitle;
        /**
         * A drawable resource id, used when no replacement icon applies.
         */
        public int drawerIcon;
        /**
         * EventDetailActivity sets this true exactly when URL is non-null; the constructor does
         * not check that the two agree, so other callers must keep them in step.
         */
        public boolean isReplaceImage;
        public String URL;

        public drawerObj(String drawerTitle, int drawerIcon, boolean isReplaceImage, String URL) {
            this.drawerTitle = drawerTitle;
            this.drawerIcon = drawerIcon;
            this.isReplaceImage = isReplaceImage;
            this.URL = URL;
        }
    }

    /** One agenda item. */
    public static class agendaObj {
        public String agendaId;
        public String agendaTitle;
        public String agendaStartTime;
        public String agendaEndTime;
        /**
         * May be null or the text "null"; AgendaAdapter2 hides the venue line in both cases.
         */
        public String agendaVenue;

        /**
         * AgendaFragmentWithTab passes cursor columns 1, 2, 5, 6 and 4 here, in that order: the
         * venue comes from an earlier column than the two times, so the parameter order is not the
         * column order.
         */
        public agendaObj(String agendaId, String agendaTitle, String agendaStartTime, String agendaEndTime, String agendaVenue) {
            this.agendaId = agendaId;
            this.agendaTitle = agendaTitle;
            this.agendaStartTime = agendaStartTime;
            this.agendaEndTime = agendaEndTime;
            this.agendaVenue = agendaVenue;
        }
    }

    /** One session item. */
    public static class sessionObj {
        public String sessionId;
        public String sessionTitle;
        public String sessionStartTime;
        public String sessionEndTime;
        public String sessionVenue;

        /**
         * Same five-value shape as agendaObj, but a separate type, so the compiler keeps session
         * lists and agenda lists apart.
         */
        public sessionObj(String sessionId, String sessionTitle, String sessionStartTime, String sessionEndTime, String sessionVenue) {
            this.sessionId = sessionId;
            this.sessionTitle = sessionTitle;
            this.sessionStartTime = sessionStartTime;
            this.sessionEndTime = sessionEndTime;
            this.sessionVenue = sessionVenue;
        }
    }

    /** One event of the event list, with the attendee's data for it; equal when the event ids are. */
    public static class eventObj {
        public String eventId;
        public String eventTitle;
        public String eventIconUrl;
        public String eventStartTime;
        public String eventEndTime;
        public String eventVenue;
        public String eventBanner;
        public String eventAttendeeCode;
        public String eventAttendeeFirstName;
        public String eventAttendeeMiddleName;
        public String eventAttendeeLastName;
        public String eventHomePage;
        public String eventWebSite;
        public String eventAttendeeId;
        public String eventThemeColor;
        public String eventBackgroundImage;

        /**
         * Sixteen String parameters in a row: swapping two of them still compiles and silently
         * puts a value in the wrong field, so callers must follow this exact order.
         */
        public eventObj(String eventId, String eventTitle, String eventIconUrl, String eventStartTime, String eventEndTime,
                        String eventVenue, String eventBanner, String eventAttendeeCode, String eventAttendeeFirstName,
                        String eventAttendeeMiddleName, String eventAttendeeLastName, String eventHomePage,
                        String eventWebSite, String eventAttendeeId, String eventThemeColor, String eventBackgroundImage) {
            this.eventId = eventId;
            this.eventTitle = eventTitle;
            this.eventIconUrl = eventIconUrl;
            this.eventStartTime = eventStartTime;
            this.eventEndTime = eventEndTime;
            this.eventVenue = eventVenue;
            this.eventBanner = eventBanner;
            this.eventAttendeeCode = eventAttendeeCode;
            this.eventAttendeeFirstName = eventAttendeeFirstName;
            this.eventAttendeeMiddleName = eventAttendeeMiddleName;
            this.eventAttendeeLastName = eventAttendeeLastName;
            this.eventHomePage = eventHomePage;
            this.eventWebSite = eventWebSite;
            this.eventAttendeeId = eventAttendeeId;
            this.eventThemeColor = eventThemeColor;
            this.eventBackgroundImage = eventBackgroundImage;
        }

        /**
         * Only eventId takes part, so two objects for the same event with a different title or
         * attendee count as equal. contains, indexOf, remove and hash sets therefore treat them as
         * one entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof eventObj)) return false;
            String otherId = ((eventObj) o).eventId;
            // Two null ids are equal to each other; a null id never equals a non-null one.
            return eventId == null ? otherId == null : eventId.equals(otherId);
        }

        @Override
        public int hashCode() {
            // Hashes the same single field that equals uses, with 0 for a null id, so equal
            // objects always share a hash; changing equals means changing this too.
            return eventId == null ? 0 : eventId.hashCode();
        }
    }

    /** One advertisement of the event pager; linkTo is "website" or "exhibitor". */
    public static class eventAdvertisementObj {
        public String adImageURL;
        public String linkTo;
        public String adWebsite;
        /**
         * Spelled exibitorId as it stands; EventDetailActivity fills the four fields from
         * advertisement columns 3 to 6 in declaration order.
         */
        public String exibitorId;

        public eventAdvertisementObj(String adImageURL, String linkTo, String adWebsite, String exibitorId) {
            this.adImageURL = adImageURL;
            this.linkTo = linkTo;
            this.adWebsite = adWebsite;
            this.exibitorId = exibitorId;
        }
    }

    /** One exhibitor of the exhibitor list: 17 text fields, with comparators by name, order and category. */
    public static class exhibitorObj {
        public String exhibitorName;
        public String exhibitorDescription;
        public String exhibitorId;
        /**
         * Held as text; CompareOrder sorts it by number when both sides parse, so "2" comes before
         * "10".
         */
        public String exhibitorOrder;
        public String landscapeImage;
        public String exhibitorCategory;
        public String hallNo;
        public String standNo;
        public String bannerStyleIsTop;
        public String showBoothNo;
        public String website;
        public String detailStyle;
        public String mapStyle;
        public String contactName;
        public String email;
        public String eventId;
        public String colRow;

        /**
         * Seventeen String parameters, taken in field order; as with eventObj, a swapped pair
         * compiles and goes unnoticed.
         */
        public exhibitorObj(String exhibitorName, String exhibitorDescription, String exhibitorId, String exhibitorOrder,
                            String landscapeImage, String exhibitorCategory, String hallNo, String standNo,
                            String bannerStyleIsTop, String showBoothNo, String website, String detailStyle,
                            String mapStyle, String contactName, String email, String eventId, String colRow) {
            this.exhibitorName = exhibitorName;
            this.exhibitorDescription = exhibitorDescription;
            this.exhibitorId = exhibitorId;
            this.exhibitorOrder = exhibitorOrder;
            this.landscapeImage = landscapeImage;
            this.exhibitorCategory = exhibitorCategory;
            this.hallNo = hallNo;
            this.standNo = standNo;
            this.bannerStyleIsTop = bannerStyleIsTop;
            this.showBoothNo = showBoothNo;
            this.website = website;
            this.detailStyle = detailStyle;
            this.mapStyle = mapStyle;
            this.contactName = contactName;
            this.email = email;
            this.eventId = eventId;
            this.colRow = colRow;
        }

        /** Compares two texts, as numbers when both are whole numbers, nulls first. */
        private static int compareText(String a, String b) {
            // Nulls are checked first: null against null gives 0, null against a value gives -1,
            // and a value against null gives 1. Nulls therefore lead an ascending sort and trail a
            // descending one once the comparator negates.
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            try {
                // Both sides must parse as a long after trimming: " 7" against "12" gives
                // Long.compare(7, 12) = -1, where plain text order would put "12" first.
                // Long.compare only ever returns -1, 0 or 1.
                return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
            } catch (NumberFormatException e) {
                // Reached when either side is not a whole number, for example "5" against "Hall
                // A", and the texts are then compared ignoring case. "apple" and "Apple" compare
                // as 0, so they keep their input order under a stable sort such as List.sort.
                return a.compareToIgnoreCase(b);
            }
        }

        /** Orders by exhibitorName. */
        public static class CompareExhibitorName implements Comparator<exhibitorObj> {
            /**
             * Fixed at construction, so one instance always sorts the same way.
             */
            private final boolean descending;

            public CompareExhibitorName(boolean descending) {
                this.descending = descending;
            }

            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                int result = compareText(a.exhibitorName, b.exhibitorName);
                // Negating is enough to reverse the order: compareText returns -1, 0, 1 or a small
                // character or length difference, never Integer.MIN_VALUE, whose negation would
                // overflow.
                return descending ? -result : result;
            }
        }

        /** Orders by exhibitorOrder (the booth order). */
        public static class CompareOrder implements Comparator<exhibitorObj> {
            private final boolean descending;

            public CompareOrder(boolean descending) {
                this.descending = descending;
            }

            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                // Booth orders such as "3" and "12" go through the numeric branch, which gives 3
                // before 12.
                int result = compareText(a.exhibitorOrder, b.exhibitorOrder);
                return descending ? -result : result;
            }
        }

        /** Orders by exhibitorCategory. */
        public static class CompareTypeOrder implements Comparator<exhibitorObj> {
            private final boolean descending;

            public CompareTypeOrder(boolean descending) {
                this.descending = descending;
            }

            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                // Category texts that are not whole numbers take the case-insensitive branch;
                // equal categories compare as 0 and stay in input order under a stable sort.
                int result = compareText(a.exhibitorCategory, b.exhibitorCategory);
                return descending ? -result : result;
            }
        }
    }

    /** One itinerary item of a day (e.g. type "match_making"); passed in a Bundle. */
    public static class myItineraryObj2 implements Serializable {
        /**
         * All four fields are Strings, which are Serializable, so the whole object can be put in a
         * Bundle with putSerializable; a field of a non-serializable type would make writing that
         * Bundle fail.
         */
        public String date;
        public String time;
        public String title;
        public String type;

        public myItineraryObj2(String date, String time, String title, String type) {
            this.date = date;
            this.time = time;
            this.title = title;
            this.type = type;
        }
    }

    /** One live question of an agenda or session, with the attendee's vote state. */
    public static class questionObj {
        public String questionId;
        public String question;
        public String askAsAnonymous;
        public String isVotedByAttendee;
        public String numberOfVoter;
        public String postTimestamp;
        public String questionerSalutation;
        public String questionerFirstName;
        public String questionerMiddleName;
        public String questionerLastName;

        /**
         * Flags and counts arrive as text too (askAsAnonymous, isVotedByAttendee, numberOfVoter),
         * so readers compare or parse strings rather than reading booleans or ints.
         */
        public questionObj(String questionId, String question, String askAsAnonymous, String isVotedByAttendee,
                           String numberOfVoter, String postTimestamp, String questionerSalutation,
                           String questionerFirstName, String questionerMiddleName, String questionerLastName) {
            this.questionId = questionId;
            this.question = question;
            this.askAsAnonymous = askAsAnonymous;
            this.isVotedByAttendee = isVotedByAttendee;
            this.numberOfVoter = numberOfVoter;
            this.postTimestamp = postTimestamp;
            this.questionerSalutation = questionerSalutation;
            this.questionerFirstName = questionerFirstName;
            this.questionerMiddleName = questionerMiddleName;
            this.questionerLastName = questionerLastName;
        }
    }

    /** One social matching appointment with the other attendee, its time slot and rating. */
    public static class MatchingAppointmentObj {
        public String attendeeId;
        public String attendeeFirstName;
        public String attendeeMiddleName;
        public String attendeeLastName;
        public String attendeeFullName;
        public String attendeePosition;
        public String attendeeCompanyName;
        public String attendeePhoto;
        public String timeSlotId;
        public String timeSlotDate;
        public String appointmentId;
        public String requestorMessage;
        public String status;
        public String requestDateTime;
        public String lastUpdateDateTime;
        public String direction;
        public String ratingId;
        public String ratingValue;

        /**
         * Eighteen String parameters in field order, with attendeeFullName passed alongside the
         * separate name parts rather than built from them.
         */
        public MatchingAppointmentObj(String attendeeId, String attendeeFirstName, String attendeeMiddleName,
                                      String attendeeLastName, String attendeeFullName, String attendeePosition,
                                      String attendeeCompanyName, String attendeePhoto, String timeSlotId,
                                      String timeSlotDate, String appointmentId, String requestorMessage,
                                      String status, String requestDateTime, String lastUpdateDateTime,
                                      String direction, String ratingId, String ratingValue) {
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeMiddleName = attendeeMiddleName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
            this.timeSlotId = timeSlotId;
            this.timeSlotDate = timeSlotDate;
            this.appointmentId = appointmentId;
            this.requestorMessage = requestorMessage;
            this.status = status;
            this.requestDateTime = requestDateTime;
            this.lastUpdateDateTime = lastUpdateDateTime;
            this.direction = direction;
            this.ratingId = ratingId;
            this.ratingValue = ratingValue;
        }
    }

    /** One agenda or session a speaker takes part in; type is "agenda" or "session". */
    public static class speakerAgendaSessionObj {
        public String id;
        public String type;
        public String title;
        public String startTime;
        public String endTime;
        public String venue;

        /**
         * The type text is stored as given; nothing here checks it against "agenda" or "session".
         */
        public speakerAgendaSessionObj(String id, String type, String title, String startTime, String endTime, String venue) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
            this.venue = venue;
        }
    }

    /** One sponsor of an event, under its sponsor title (e.g. "Gold"). */
    public static class eventSponsorObj {
        public String id;
        public String name;
        public String description;
        public String logo;
        public String sponsorTitle;

        public eventSponsorObj(String id, String name, String description, String logo, String sponsorTitle) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.logo = logo;
            this.sponsorTitle = sponsorTitle;
        }
    }

    /** One abstract of an event, as AbstractFragment lists it. */
    public static class AbstractObj {
        public String abstractId;

        /**
         * AbstractFragment fills this from cursor column 1 and later sends it on as the
         * selectedAbstractId argument.
         */
        public AbstractObj(String abstractId) {
            this.abstractId = abstractId;
        }
    }

    /** A like of a feed, only named by ActivityFeedMICEAdapterInterface. */
    public static class feedFavObj {
    }

    /** A comment of a feed, only named by ActivityFeedMICEAdapterInterface. */
    public static class feedCommentObj {
    }
}
