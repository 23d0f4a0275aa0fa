/*
 * Turns one role's timed reminders into a timeline for a widget: getValidClips expands repeating
 * reminders into occurrences between now and now plus the unwind interval, then flattens
 * overlapping occurrences into back-to-back segments. Inside splitClips, each priority level
 * becomes a Track, the Tracks are grouped into a Timeline, and the segment boundaries come from
 * the sorted begin and end timestamps of all clips. getValidClips returns the flattened, merged
 * segments together with every generated occurrence. The remaining public functions take those two
 * lists and look up the next usable index, the clips hidden under a given segment, and how many
 * reminders are still to come.
 */
package com.beltador.evol.widget.widgetData

import com.beltador.evol.widget.utils.getCurrentTime
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.parseTimeSecondToDate
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Has no state of its own; all the logic is in companion functions that work on lists passed in by
 * the caller.
 */
class AlarmData {
    companion object {
        /**
         * Builds an AlarmViewClip from a source reminder, moved in time by the caller: the begin,
         * end, display and on times are replaced, the other reminder fields are copied, and index
         * becomes the guid.
         */
        private fun copyIAlarmClip(
            clip: WidgetTimerRemindClip,
            beginTime: Double,
            endTime: Double,
            displayTime: Double,
            onTime: Double,
            index: Int,
            timelineBeginTime: Double,
            timelineEndTime: Double,
            repeatIntervalNum: Int
        ): AlarmViewClip {
            return AlarmViewClip(
                clip = WidgetTimerRemindClip(
                    timeRemindId = clip.timeRemindId,
                    beginTime = beginTime,
                    endTime = endTime,
                    displayTime = displayTime,
                    onTime = onTime,
                    sideText = clip.sideText,
                    resourceType = clip.resourceType,
                    priority = clip.priority,
                    repeatInterval = clip.repeatInterval,
                    typeIcon = clip.typeIcon,
                    tags = clip.tags,
                ),
                guid = index,
                timelineBeginTime = timelineBeginTime,
                timelineEndTime = timelineEndTime,
                repeatIntervalNum = repeatIntervalNum,
            )
        }

        /**
         * Builds a fresh AlarmViewClip from an existing one, keeping its display and on times and
         * giving it new timeline bounds, so later edits to the result do not touch the source
         * clip.
         */
        private fun copyAlarmViewClip(
            clip: AlarmViewClip,
            beginTime: Double,
            endTime: Double,
            index: Int,
            timelineBeginTime: Double,
            timelineEndTime: Double,
            repeatIntervalNum: Int
        ): AlarmViewClip {
            return AlarmViewClip(
                clip = WidgetTimerRemindClip(
                    timeRemindId = clip.clipAlarmID,
                    beginTime = beginTime,
                    endTime = endTime,
                    displayTime = clip.clipDisplayTime,
                    onTime = clip.clipOnTime,
                    sideText = clip.clipSideText,
                    resourceType = clip.clipResourceType,
                    priority = clip.clipPriority,
                    repeatInterval = clip.clipNextRepeatInterval,
                    typeIcon = clip.clipTypeIcon,
                    tags = clip.clipTags,
                ),
                guid = index,
                timelineBeginTime = timelineBeginTime,
                timelineEndTime = timelineEndTime,
                repeatIntervalNum = repeatIntervalNum,
            )
        }

        /**
         * Holds the clips of one priority level; after construction no two of its clips overlap on
         * the timeline.
         */
        private class Track(clips: ArrayList<AlarmViewClip>) {
            private var clips = clips
            init {
                // sort by start and cut each clip where the next one begins
                this.clips.sortBy { it.clipTimelineBeginTime }
                // The list is sorted in place, and these writes change the same AlarmViewClip
                // objects that the caller's lists hold. Example: [0,10] followed by [4,6] becomes
                // [0,4] and [4,6].
                for (i in 0..<clips.size-1) {
                    val clip = this.clips[i]
                    val nextClip = this.clips[i+1]
                    if (nextClip.clipTimelineBeginTime < clip.clipTimelineEndTime) {
                        clip.timelineEndTime = nextClip.clipTimelineBeginTime
                        this.clips[i] = clip
                    }
                }
            }

            /**
             * Returns the first clip in begin order whose half-open timeline range [begin, end)
             * contains the timestamp, copied so that it starts at that timestamp and ends at the
             * clip's trimmed end; returns null if no clip covers it.
             */
            fun getValidClip(timelineBeginTime: Double): AlarmViewClip? {
                if (clips.isNotEmpty()) {
                    for (i in 0..<clips.size) {
                        val clip = clips[i]
                        // Trimming leaves zero-length clips when two clips share a begin time, and
                        // such clips must never be returned.
                        if (clip.clipTimelineBeginTime != clip.clipTimelineEndTime) {
                            if (clip.clipTimelineBeginTime <= timelineBeginTime && clip.clipTimelineEndTime > timelineBeginTime) {
                                return copyAlarmViewClip(
                                    clip = clip,
                                    beginTime = clip.clipBeginTime,
                                    endTime = clip.clipEndTime,
                                    index = clip.clipGuid,
                                    timelineBeginTime = timelineBeginTime,
                                    timelineEndTime = clip.clipTimelineEndTime,
                                    repeatIntervalNum = clip.clipRepeatIntervalNum,
                                )
                            }
                        }
                    }
                }
                return null
            }
        }

        /**
         * Tracks are expected in descending priority order, so the first track that covers a
         * timestamp gives the clip with the highest priority there.
         */
        private class Timeline(tracks: ArrayList<Track>) {
            private val tracks = tracks
            fun getValidClip(timelineBeginTime: Double): AlarmViewClip? {
                for (track in tracks) {
                    val clip = track.getValidClip(timelineBeginTime)
                    if (clip != null) {
                        return clip
                    }
                }
                return null
            }
        }

        // Flattens overlapping clips into consecutive segments, higher priority tracks win
        private fun splitClips(clips: ArrayList<AlarmViewClip>): ArrayList<AlarmViewClip> {
            // An empty input is returned unchanged; the code below needs at least one timestamp.
            if (clips.isEmpty()) {
                return clips
            }

            // Groups clips by priority, keeping the order in which each priority first appears;
            // the list is sorted later to order the tracks.
            val priorityClips: HashMap<Int, ArrayList<AlarmViewClip>> = HashMap()
            val priorities = ArrayList<Int>()
            // Maps every distinct begin or end time to the highest priority of any clip that
            // starts or stops there; timeStamps lists each such time once.
            val timeStampMap = HashMap<Double, Int>()
            val timeStamps = ArrayList<Double>()

            for (clip in clips) {
                val priority = clip.clipPriority
                if (!priorities.contains(priority)) {
                    priorities.add(priority)
                    priorityClips[priority] = ArrayList()
                }
                priorityClips[priority]?.add(clip)

                val beginTime = clip.clipTimelineBeginTime
                val endTime = clip.clipTimelineEndTime

                timeStampMap[beginTime]?.let {
                    if (it < priority) {
                        timeStampMap[beginTime] = priority
                    }
                } ?: let {
                    timeStamps.add(beginTime)
                    timeStampMap[beginTime] = priority
                }

                timeStampMap[endTime]?.let {
                    if (it < priority) {
                        timeStampMap[endTime] = priority
                    }
                } ?: let {
                    timeStamps.add(endTime)
                    timeStampMap[endTime] = priority
                }
            }
            // With descending sort, priorities give tracks from highest to lowest, and removeLast
            // on timeStamps pops the smallest remaining time.
            if (priorities.size > 1) {
                priorities.sortDescending()
            }
            if (timeStamps.size > 1) {
                timeStamps.sortDescending()
            }

            val tracks: ArrayList<Track> = ArrayList()
            for (priority in priorities) {
                priorityClips[priority]?.let { tracks.add(Track(it)) }
            }
            val timeline = Timeline(tracks)

            val result = ArrayList<AlarmViewClip>()
            if (timeStamps.isNotEmpty()) {
                // The earliest timestamp starts the sweep, and timeStamps[0] is the latest one,
                // where the sweep stops.
                var lastTimeStamp = timeStamps.removeLast()
                val timeStampsMinTimestamp = timeStamps[0]
                while (true) {
                    // Example: A priority 1 on [0,10] and B priority 2 on [4,6] give stamps
                    // 0,4,6,10. At 0, A is valid and is cut at 4 because stamp 4 has priority 2.
                    // At 4, B gives [4,6]. At 6, A resumes as [6,10]. Result: A[0,4], B[4,6],
                    // A[6,10].
                    var validClip = timeline.getValidClip(lastTimeStamp)
                    if (validClip != null) {
                        lastTimeStamp = timeStamps.removeLast()
                        // Walks forward through stamps inside the current segment and ends it at
                        // the first stamp whose priority is at least the segment's own, since only
                        // there can a clip of equal or higher rank take over.
                        while (lastTimeStamp < validClip.clipTimelineEndTime) {
                            val stampPriority = timeStampMap[lastTimeStamp]
                            if (stampPriority == null) {
                                print("split clips get time priority nil")
                                lastTimeStamp = timeStamps.removeLast()
                            } else {
                                if (stampPriority >= validClip.clipPriority) {
                                    validClip.timelineEndTime = lastTimeStamp
                                    break
                                }
                                lastTimeStamp = timeStamps.removeLast()
                            }
                            // The timeStamps list is exhausted, so the current segment keeps its
                            // end.
                            if (timeStamps.isEmpty()) {
                                break
                            }
                        }
                        result.add(validClip)
                    } else {
                        lastTimeStamp = timeStamps.removeLast()
                    }
                    // The loop ends once the sweep reaches the latest timestamp, because no clip
                    // can cover time after it.
                    if (lastTimeStamp >= timeStampsMinTimestamp) {
                        break
                    }
                }

            }
            return result
        }

        /**
         * Returns a pair of the flattened future segments and all generated occurrences sorted by
         * timeline begin; both are null when no entry matches roleID.
         */
        fun getValidClips(data: WidgetTimerRemindData, roleID: Int, clipUnwindInterval: Int): Pair<ArrayList<IAlarmClip>?, ArrayList<IAlarmClip>?> {
            logD("=====roleID::$roleID")
            getRoleClips(data, roleID)?.let {
                logD("=====roleClips::$it")
                val nowTime = getCurrentTime()
                logD("=====nowTime::${parseTimeSecondToDate(nowTime)}")
                // The window is [nowTime, nowTime + clipUnwindInterval); both values are in the
                // units that getCurrentTime returns.
                val maxTime: Double = (clipUnwindInterval+nowTime).toDouble()

                // index grows before each source reminder and after each emitted occurrence, so
                // every occurrence gets its own guid.
                var index = 1
                val aclips = ArrayList<AlarmViewClip>()
                for (clip in it.timerRemindClipList) {
                    index += 1
                    val repeatInterval = clip.repeatInterval
                    if (repeatInterval > 0) {
                        // view repeat fill
                        val start: Double = if (nowTime.toDouble() > clip.beginTime) nowTime.toDouble()-clip.beginTime else 0.0
                        val end: Double = maxTime - clip.beginTime
                        // startNum is the number of the repeat period that contains now. Example:
                        // begin 100, end 130, interval 60, now 250 gives start 150 and startNum 2.
                        val startNum = floor(start / repeatInterval)
                        // An earlier occurrence can still be running when it lasts longer than the
                        // interval, so those are checked from the newest backwards.
                        if (startNum > 0.0) {
                            var testSegments = ArrayList<AlarmViewClip>()
                            for (j in 0..<startNum.toInt()) {
                                val num: Int = startNum.toInt() - 1 - j
                                val interval = num * repeatInterval
                                val testInterval: Double = interval.toDouble()
                                val testBeginTime: Double = clip.beginTime + testInterval
                                val testEndTime: Double = clip.endTime + testInterval
                                // Stops at the first earlier occurrence that no longer contains
                                // now. In the example, occurrence 1 spans [160,190), which does
                                // not contain 250, so none are added.
                                if (!(nowTime.toDouble() >= testBeginTime && nowTime.toDouble() < testEndTime)) {
                                    break
                                }
                                testSegments.add(
                                    copyIAlarmClip(
                                        clip = clip,
                                        beginTime = testBeginTime,
                                        endTime = testEndTime,
                                        displayTime = clip.displayTime + testInterval,
                                        onTime = clip.onTime + testInterval,
                                        index = index,
                                        timelineBeginTime = testBeginTime,
                                        timelineEndTime = testEndTime,
                                        repeatIntervalNum = num,
                                    )
                                )
                                index += 1
                            }
                            // Segments were gathered newest first, so they are appended in reverse
                            // to keep ascending time order.
                            if (testSegments.isNotEmpty()) {
                                for (i in 0..<testSegments.size) {
                                    val idx = testSegments.size - 1 - i
                                    aclips.add(testSegments[idx])
                                }
                            }
                        }
                        // Skipped when the window ends before the reminder's first begin, which
                        // makes end negative.
                        val endNum = floor(end / repeatInterval)
                        if (endNum >= 0.0) {
                            // Goes through occurrences startNum to endNum. In the example, with an
                            // unwind interval of 200, maxTime is 450 and endNum is 5. Occurrence 2
                            // spans [220,250) and fails because its end is not after 250, so 3, 4
                            // and 5 are kept.
                            for (j in 0..ceil(endNum-startNum).toInt()) {
                                val interval = (j+startNum) * repeatInterval
                                val testBeginTime: Double = clip.beginTime + interval
                                val testEndTime: Double = clip.endTime + interval
                                if (testBeginTime < maxTime && testEndTime > nowTime) {
                                    aclips.add(
                                        copyIAlarmClip(
                                            clip = clip,
                                            beginTime = testBeginTime,
                                            endTime = testEndTime,
                                            displayTime =  clip.displayTime + interval,
                                            onTime =  clip.onTime + interval,
                                            index = index,
                                            timelineBeginTime = testBeginTime,
                                            timelineEndTime = testEndTime,
                                            repeatIntervalNum = startNum.toInt()+j,
                                        )
                                    )
                                    index += 1
                                }
                            }
                        }
                    } else {
                        // A one-time reminder is kept only if it overlaps the window.
                        if (clip.endTime > nowTime && clip.beginTime < maxTime) {
                            // view no repeat fill
                            aclips.add(
                                copyIAlarmClip(
                                    clip = clip,
                                    beginTime = clip.beginTime,
                                    endTime = clip.endTime,
                                    displayTime = clip.displayTime,
                                    onTime = clip.onTime,
                                    index = index,
                                    timelineBeginTime = clip.beginTime,
                                    timelineEndTime = clip.endTime,
                                    repeatIntervalNum = 0,
                                )
                            )
                            index += 1
                        }
                    }
                }
                logD("=====aclips::$aclips")

                // Track trimming inside splitClips changes timelineEndTime on these same aclips
                // objects, so allClips shows those trims.
                val sclips = splitClips(aclips)
                logD("=====sclips::$sclips")

                // drop past segments and merge adjacent segments of the same clip
                val uclips = ArrayList<IAlarmClip>()
                // Segments arrive in time order. Each one that ends at or before now is replaced
                // by the next without being emitted.
                if (sclips.isNotEmpty()) {
                    var lastClip = sclips.removeFirst()
                    while (sclips.isNotEmpty()) {
                        val nextClip = sclips.removeFirst()
                        if (lastClip.clipTimelineEndTime <= nowTime) {
                            lastClip = nextClip
                            continue
                        }
                        // Two touching segments with the same guid come from one occurrence that
                        // was cut at a stamp without another clip taking over; they are joined
                        // into a single segment.
                        if (nextClip.clipGuid == lastClip.clipGuid) {
                            if (nextClip.clipTimelineBeginTime == lastClip.clipTimelineEndTime) {
                                lastClip.timelineEndTime = nextClip.clipTimelineEndTime
                                continue
                            } else {
                                uclips.add(lastClip)
                            }
                        } else {
                            uclips.add(lastClip)
                        }
                        lastClip = nextClip
                    }
                    uclips.add(lastClip)
                }
                // Sorting happens after splitClips has run, so it does not affect the segment
                // order computed above.
                aclips.sortBy { it.clipTimelineBeginTime }

                val allClips = ArrayList<IAlarmClip>()
                for (clip in aclips) {
                    allClips.add(clip)
                }

                return Pair(uclips, allClips)
            }
            return Pair(null, null)
        }

        /**
         * Returns the first entry whose roleId matches, or null.
         */
        private fun getRoleClips(data: WidgetTimerRemindData, roleID: Int): WidgetTimerRemindRoleClips? {
            for (clip in data.allRoleClipsList) {
                if (clip.roleId == roleID) {
                    return clip
                }
            }
            return null
        }

        /**
         * Returns the first index at or after index whose clip has a non-negative priority. It
         * returns -1 when index is out of range and -2 when no such clip exists.
         */
        fun getValidClipIndexFrom(timelineClips: ArrayList<IAlarmClip>, index: Int): Int {
            if (index < 0 || index >= timelineClips.size) {
                return -1
            }
            val max = timelineClips.size-1
            if (max < index || index > max) {
                return -2
            }

            for (i in index..max) {
                val clip = timelineClips[i]
                // notNil
                if (clip.clipPriority >= 0) {
                    return i
                }
            }
            return -2
        }

        /**
         * Finds the reminders hidden beneath the segment at coverIndex at onTime: other
         * occurrences whose priority is non-negative and not above that segment's priority, and
         * whose original [begin, end) range contains onTime. The segment's own guid is excluded.
         */
        fun getCoveredClips(timelineClips: ArrayList<IAlarmClip>, unwindClips: ArrayList<IAlarmClip>, coverIndex: Int, onTime: Double): ArrayList<IAlarmClip> {
            val clip = timelineClips[coverIndex]
            val priority = clip.clipPriority
            if (priority < 0) {
                return ArrayList()
            }
            val clips = ArrayList<IAlarmClip>()
            for (unwindClip in unwindClips) {
                if (unwindClip.clipGuid == clip.clipGuid) {
                    continue
                }
                if (unwindClip.clipPriority < 0 || unwindClip.clipPriority > priority) {
                    continue
                }
                if (unwindClip.clipBeginTime <= onTime && unwindClip.clipEndTime > onTime) {
                    clips.add(unwindClip)
                }
            }
            // The highest priority comes first, and clips with equal priority are ordered by
            // earlier begin.
            clips.sortWith(compareByDescending<IAlarmClip> { it.clipPriority }.thenBy { it.clipBeginTime })
            return clips
        }

        /**
         * A segment that splitClips starts at a cut point keeps the clip's original begin time, so
         * only a segment that starts exactly at that begin counts as first. An occurrence whose
         * opening stretch is covered by a higher-priority clip has no first segment.
         */
        private fun isClipSplitFirst(clip: IAlarmClip): Boolean {
            return clip.clipTimelineBeginTime == clip.clipBeginTime
        }

        /**
         * Like getValidClipIndexFrom, but only accepts first segments whose guid does not appear
         * in ignoreClips; the same -1 and -2 codes apply.
         */
        fun getValidFirstSplitClipIndexFrom(timelineClips: ArrayList<IAlarmClip>, index: Int, ignoreClips: ArrayList<IAlarmClip>): Int {
            if (index < 0 || index >= timelineClips.size) {
                return -1
            }
            val max = timelineClips.size-1
            if (max < index || index > max) {
                return -2
            }

            for (i in index..max) {
                val clip = timelineClips[i]
                if (clip.clipPriority >= 0 && isClipSplitFirst(clip)) {
                    var isIgnore = false
                    for (iClip in ignoreClips) {
                        if (clip.clipGuid == iClip.clipGuid) {
                            isIgnore = true
                            break
                        }
                    }
                    if (!isIgnore) {
                        return i
                    }
                }
            }
            return -2
        }

        /**
         * Counts distinct upcoming occurrences from index onward, leaving out the ones already
         * shown. It returns 0 when index is out of range and -1 when displayIndex is not before
         * index.
         */
        fun getRemainReminderCountFrom(timelineClips: ArrayList<IAlarmClip>, displayIndex: Int, index: Int, onTime: Double, extraDisplayClips: ArrayList<IAlarmClip>): Int {
            if (index < 0 || index >= timelineClips.size) {
                return 0
            }

            if (displayIndex >= index) {
                return -1
            }
            val max = timelineClips.size-1

            // Collects the keys of occurrences already on display: non-negative clips in
            // [displayIndex, index) plus extraDisplayClips.
            val dicGuid = HashMap<String, Boolean>()
            if (max >= displayIndex && displayIndex <= index-1) {
                for (i in displayIndex..<index) {
                    val clip = timelineClips[i]
                    if (clip.clipPriority >= 0) {
                        // The key joins the alarm ID and the repeat number, so each repeat of one
                        // reminder is counted separately, while segments of the same occurrence
                        // share one key.
                        val guid = "${clip.clipAlarmID}_${clip.clipRepeatIntervalNum}"
                        dicGuid[guid] = true
                    }
                }
            }

            for (exClip in extraDisplayClips) {
                if (exClip.clipPriority < 0) {
                    continue
                }
                val guid = "${exClip.clipAlarmID}_${exClip.clipRepeatIntervalNum}"
                dicGuid[guid] = true
            }

            val tagDict = HashMap<String, Boolean>()

            var count = 0
            if (max >= index && index <= max) {
                for (i in index..max) {
                    val clip = timelineClips[i]
                    // Only first segments are counted, so an occurrence split into several
                    // segments counts once. Example: [A0, B0, A0 continued, A1] with displayIndex
                    // 0 and index 1 gives 2 (B0 and A1), provided both on times are at least
                    // onTime.
                    if (isClipSplitFirst(clip) && clip.clipPriority >= 0 && clip.clipOnTime >= onTime) {
                        val tag = "${clip.clipAlarmID}_${clip.clipRepeatIntervalNum}"
                        if (tagDict[tag] == null && dicGuid[tag] == null) {
                            tagDict[tag] = true
                            count += 1
                        }
                    }
                }
            }

            return count
        }

    }
}
