/*
 * ogg-wrap: the native side of com.beltador.playbackservice.PlayList.
 *
 * Keeps the playlist (tracks with their lyrics), the track that is open for playback, integer
 * settings by name and the report file. The open track is decoded with libvorbisfile into 16-bit
 * PCM. Times are seconds; a track plays from its start to its end position within the file (an
 * end of -1 or below the start means the file's end), and positions and durations are measured
 * from that start. Every call holds one lock, since the player reads on its own thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisfile.h>

typedef struct {
    float from, to;
    char *text;
} Lyric;

typedef struct {
    char *tag, *name, *path, *icon, *key;
    int id;
    float start, end;
    Lyric *lyrics;
    int lyric_count;
} Track;

typedef struct {
    char *name;
    int value;
} Config;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Track *tracks;
static int track_count;
static int current = -1;          /* the track opened last; kept after close for navNext */
static int is_open;
static OggVorbis_File vf;
static float open_start, open_end; /* the open track's span in the file, in seconds */
static Config *configs;
static int config_count;
static char *report_path;

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static jstring new_string(JNIEnv *env, const char *s) {
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

static void close_track(void) {
    if (is_open) {
        ov_clear(&vf);
        is_open = 0;
    }
}

static float position_locked(void) {
    return is_open ? (float) ov_time_tell(&vf) - open_start : 0.0f;
}

JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navAdd(JNIEnv *env, jclass cls, jstring tag, jint id,
        jstring name, jstring fpath, jstring icon, jstring key, jfloat start, jfloat end) {
    Track t = {copy_string(env, tag), copy_string(env, name), copy_string(env, fpath), copy_string(env, icon),
               copy_string(env, key), id, start, end, NULL, 0};
    pthread_mutex_lock(&lock);
    tracks = realloc(tracks, sizeof(Track) * (track_count + 1));
    tracks[track_count] = t;
    int index = track_count++;
    pthread_mutex_unlock(&lock);
    return index;
}

JNIEXPORT void JNICALL Java_com_beltador_playbackservice_PlayList_navSetLyric(JNIEnv *env, jclass cls, jint offset,
        jfloat from, jfloat to, jstring lyric) {
    char *text = copy_string(env, lyric);
    pthread_mutex_lock(&lock);
    if (offset >= 0 && offset < track_count) {
        Track *t = &tracks[offset];
        t->lyrics = realloc(t->lyrics, sizeof(Lyric) * (t->lyric_count + 1));
        t->lyrics[t->lyric_count++] = (Lyric) {from, to, text};
        text = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(text);
}

JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navIndex(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int index = current;
    pthread_mutex_unlock(&lock);
    return index;
}

JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navCount(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int count = track_count;
    pthread_mutex_unlock(&lock);
    return count;
}

JNIEXPORT jfloat JNICALL Java_com_beltador_playbackservice_PlayList_navGetPosition(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    float position = position_locked();
    pthread_mutex_unlock(&lock);
    return position;
}

JNIEXPORT jfloat JNICALL Java_com_beltador_playbackservice_PlayList_navGetDuration(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    float duration = is_open ? open_end - open_start : 0.0f;
    pthread_mutex_unlock(&lock);
    return duration;
}

/* Opens the track at this index for playback, at its start; false when it can't be decoded. */
JNIEXPORT jboolean JNICALL Java_com_beltador_playbackservice_PlayList_navOpen(JNIEnv *env, jclass cls, jint index) {
    jboolean opened = JNI_FALSE;
    pthread_mutex_lock(&lock);
    close_track();
    if (index >= 0 && index < track_count) {
        current = index;
        Track *t = &tracks[index];
        if (t->path != NULL && ov_fopen(t->path, &vf) == 0) {
            is_open = 1;
            float total = (float) ov_time_total(&vf, -1);
            open_start = t->start > 0 && t->start < total ? t->start : 0.0f;
            open_end = t->end > open_start && t->end < total ? t->end : total;
            if (open_start > 0) ov_time_seek(&vf, open_start);
            opened = JNI_TRUE;
        }
    }
    pthread_mutex_unlock(&lock);
    return opened;
}

static jstring open_field(JNIEnv *env, size_t offset) {
    pthread_mutex_lock(&lock);
    const char *value = is_open ? *(char **) ((char *) &tracks[current] + offset) : "";
    jstring s = new_string(env, value == NULL ? "" : value);
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jstring JNICALL Java_com_beltador_playbackservice_PlayList_navGetName(JNIEnv *env, jclass cls) {
    return open_field(env, offsetof(Track, name));
}

JNIEXPORT jstring JNICALL Java_com_beltador_playbackservice_PlayList_navGetTag(JNIEnv *env, jclass cls) {
    return open_field(env, offsetof(Track, tag));
}

JNIEXPORT jstring JNICALL Java_com_beltador_playbackservice_PlayList_navGetIcon(JNIEnv *env, jclass cls) {
    return open_field(env, offsetof(Track, icon));
}

JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navGetID(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int id = is_open ? tracks[current].id : -1;
    pthread_mutex_unlock(&lock);
    return id;
}

/* The open track's lyric line shown at this position, or "" between lines. */
JNIEXPORT jstring JNICALL Java_com_beltador_playbackservice_PlayList_navGetLyric(JNIEnv *env, jclass cls, jfloat position) {
    const char *text = "";
    pthread_mutex_lock(&lock);
    if (is_open) {
        Track *t = &tracks[current];
        for (int i = 0; i < t->lyric_count; i++) {
            if (position >= t->lyrics[i].from && position < t->lyrics[i].to) text = t->lyrics[i].text;
        }
    }
    jstring s = new_string(env, text);
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void JNICALL Java_com_beltador_playbackservice_PlayList_navClose(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    close_track();
    pthread_mutex_unlock(&lock);
}

static int config_locked(const char *key, int def) {
    for (int i = 0; key != NULL && i < config_count; i++) {
        if (strcmp(configs[i].name, key) == 0) return configs[i].value;
    }
    return def;
}

JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navGetConfig(JNIEnv *env, jclass cls, jstring name, jint def) {
    char *key = copy_string(env, name);
    pthread_mutex_lock(&lock);
    int value = config_locked(key, def);
    pthread_mutex_unlock(&lock);
    free(key);
    return value;
}

JNIEXPORT void JNICALL Java_com_beltador_playbackservice_PlayList_navSetConfig(JNIEnv *env, jclass cls, jstring name, jint value) {
    char *key = copy_string(env, name);
    if (key == NULL) return;
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < config_count && strcmp(configs[i].name, key) != 0) i++;
    if (i == config_count) {
        configs = realloc(configs, sizeof(Config) * (config_count + 1));
        configs[config_count++].name = key;
        key = NULL;
    }
    configs[i].value = value;
    pthread_mutex_unlock(&lock);
    free(key);
}

/* Empties the playlist; settings and the report file stay. */
JNIEXPORT void JNICALL Java_com_beltador_playbackservice_PlayList_navReset(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    close_track();
    for (int i = 0; i < track_count; i++) {
        Track *t = &tracks[i];
        free(t->tag), free(t->name), free(t->path), free(t->icon), free(t->key);
        for (int j = 0; j < t->lyric_count; j++) free(t->lyrics[j].text);
        free(t->lyrics);
    }
    free(tracks);
    tracks = NULL;
    track_count = 0;
    current = -1;
    pthread_mutex_unlock(&lock);
}

/* Appends one line to the report file, when one is set. */
JNIEXPORT void JNICALL Java_com_beltador_playbackservice_PlayList_navReport(JNIEnv *env, jclass cls, jstring err) {
    char *line = copy_string(env, err);
    pthread_mutex_lock(&lock);
    FILE *file = report_path != NULL && line != NULL ? fopen(report_path, "a") : NULL;
    if (file != NULL) {
        fprintf(file, "%s\n", line);
        fclose(file);
    }
    pthread_mutex_unlock(&lock);
    free(line);
}

JNIEXPORT void JNICALL Java_com_beltador_playbackservice_PlayList_navSetReportFilePath(JNIEnv *env, jclass cls, jstring path) {
    char *copy = copy_string(env, path);
    pthread_mutex_lock(&lock);
    free(report_path);
    report_path = copy;
    pthread_mutex_unlock(&lock);
}

/*
 * The index to play after the current one, offset tracks away (1 next, -1 previous), by the
 * play_mode setting: 0 in sequence, wrapping at both ends; 1 a random other track; 2 the same
 * track again when a track ends by itself, in sequence when the player asks (manual). -1 when the
 * list is empty.
 */
JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navNext(JNIEnv *env, jclass cls, jint offset, jboolean manual) {
    pthread_mutex_lock(&lock);
    int mode = config_locked("play_mode", 0);
    int count = track_count, next = -1;
    if (count > 0) {
        if (current < 0 || current >= count) {
            next = offset < 0 ? count - 1 : 0;
        } else if (mode == 2 && !manual) {
            next = current;
        } else if (mode == 1 && count > 1) {
            next = (current + 1 + rand() % (count - 1)) % count;
        } else {
            next = ((current + offset) % count + count) % count;
        }
    }
    pthread_mutex_unlock(&lock);
    return next;
}

JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navNumChannels(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int channels = is_open ? ov_info(&vf, -1)->channels : 0;
    pthread_mutex_unlock(&lock);
    return channels;
}

JNIEXPORT jlong JNICALL Java_com_beltador_playbackservice_PlayList_navSampleRate(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    long rate = is_open ? ov_info(&vf, -1)->rate : 0;
    pthread_mutex_unlock(&lock);
    return rate;
}

JNIEXPORT jlong JNICALL Java_com_beltador_playbackservice_PlayList_navTotalSamples(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jlong samples = is_open ? (jlong) ((open_end - open_start) * ov_info(&vf, -1)->rate) : 0;
    pthread_mutex_unlock(&lock);
    return samples;
}

/* Fills buffer with 16-bit little-endian PCM up to the track's end; 0 there. */
JNIEXPORT jint JNICALL Java_com_beltador_playbackservice_PlayList_navRead(JNIEnv *env, jclass cls, jbyteArray buffer, jint size) {
    jint length = (*env)->GetArrayLength(env, buffer);
    if (size > length) size = length;
    char *pcm = malloc(size > 0 ? size : 1);
    int filled = 0;
    pthread_mutex_lock(&lock);
    if (is_open) {
        vorbis_info *info = ov_info(&vf, -1);
        int frame = 2 * info->channels;
        ogg_int64_t left = (ogg_int64_t) (open_end * info->rate) - ov_pcm_tell(&vf);
        ogg_int64_t limit = left * frame < size ? left * frame : size;
        int section;
        while (filled < limit) {
            long got = ov_read(&vf, pcm + filled, (int) (limit - filled), 0, 2, 1, &section);
            if (got <= 0) break;
            filled += (int) got;
        }
    }
    pthread_mutex_unlock(&lock);
    if (filled > 0) (*env)->SetByteArrayRegion(env, buffer, 0, filled, (jbyte *) pcm);
    free(pcm);
    return filled;
}

JNIEXPORT jfloat JNICALL Java_com_beltador_playbackservice_PlayList_navSeekTo(JNIEnv *env, jclass cls, jfloat second) {
    pthread_mutex_lock(&lock);
    if (is_open) {
        float target = open_start + (second > 0 ? second : 0);
        ov_time_seek(&vf, target < open_end ? target : open_end);
    }
    float position = position_locked();
    pthread_mutex_unlock(&lock);
    return position;
}
