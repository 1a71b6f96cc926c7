#!/usr/bin/env python3
"""Makes src/main/assets/Model.sqlite, the prayer times that DatabaseHandler reads.

Table ZDAY: ZDATE is "MM-dd" + the city's name (e.g. "03-15reyad"), the six times are "HH:mm" at
UTC+3. Every city of src/main/assets/cities.csv (name, latitude, longitude, in the order of
DatabaseHandler.cities) gets one row for every MM-dd, 02-29 included.
Umm al-Qura rules: Fajr at the sun 18.5 degrees below the horizon, Asr at a shadow of one length,
Maghrib at sunset, Isha 90 minutes after Maghrib, 120 minutes in Ramadan of the data year.
Run from the project's root: python3 tools/make_model.py
"""
import datetime
import math
import os
import sqlite3

YEAR = 2026
RAMADAN = ((2, 18), (3, 19))  # Ramadan 1447: 18 February to 19 March 2026, as (month, day)
TIME_ZONE = 3
ASSETS = "src/main/assets"


def sun(jd):
    """Declination (degrees) and equation of time (hours) at Julian day jd."""
    d = jd - 2451545.0
    g = math.radians(357.529 + 0.98560028 * d)
    q = 280.459 + 0.98564736 * d
    ecliptic = math.radians(q + 1.915 * math.sin(g) + 0.020 * math.sin(2 * g))
    obliquity = math.radians(23.439 - 0.00000036 * d)
    ra = math.degrees(math.atan2(math.cos(obliquity) * math.sin(ecliptic), math.cos(ecliptic))) / 15
    declination = math.degrees(math.asin(math.sin(obliquity) * math.sin(ecliptic)))
    return declination, ((q / 15 - ra) + 12) % 24 - 12


def day_times(date, lat, lon):
    """The six times of one date, in hours at UTC+3."""
    jd0 = date.toordinal() + 1721424.5 - TIME_ZONE / 24  # midnight at UTC+3
    phi = math.radians(lat)

    def transit(hours):
        return 12 + TIME_ZONE - lon / 15 - sun(jd0 + hours / 24)[1]

    def hour_angle(hours, altitude):
        declination = math.radians(sun(jd0 + hours / 24)[0])
        cos_h = ((math.sin(math.radians(altitude)) - math.sin(declination) * math.sin(phi))
                 / (math.cos(declination) * math.cos(phi)))
        return math.degrees(math.acos(cos_h)) / 15

    def asr_altitude(hours):
        declination = sun(jd0 + hours / 24)[0]
        return math.degrees(math.atan(1 / (1 + math.tan(math.radians(abs(lat - declination))))))

    noon = transit(12)
    fajr = noon - hour_angle(5, -18.5)
    sunrise = noon - hour_angle(6, -0.833)
    asr = noon + hour_angle(15, asr_altitude(15))
    sunset = noon + hour_angle(18, -0.833)
    # One more pass at the times found, as the sun moves during the day.
    fajr = noon - hour_angle(fajr, -18.5)
    sunrise = noon - hour_angle(sunrise, -0.833)
    asr = noon + hour_angle(asr, asr_altitude(asr))
    sunset = noon + hour_angle(sunset, -0.833)
    isha = sunset + (120 if RAMADAN[0] <= (date.month, date.day) <= RAMADAN[1] else 90) / 60
    return fajr, sunrise, transit(noon), asr, sunset, isha


def hhmm(hours):
    minutes = int(round(hours * 60)) % (24 * 60)
    return "%02d:%02d" % (minutes // 60, minutes % 60)


def main():
    with open(os.path.join(ASSETS, "cities.csv")) as f:
        cities = [(name, float(lat), float(lon)) for name, lat, lon in
                  (line.strip().split(",") for line in f if line.strip())]
    path = os.path.join(ASSETS, "Model.sqlite")
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE ZDAY (ZDATE TEXT PRIMARY KEY, ZFAJIR TEXT, ZSUNRISE TEXT, ZDUHIR TEXT,"
               " ZASER TEXT, ZMUGHRIB TEXT, ZESHA TEXT)")
    # 2028 is a leap year: its 29 February stands for 02-29.
    dates = [datetime.date(YEAR, 1, 1) + datetime.timedelta(days=n) for n in range(365)]
    dates.append(datetime.date(2028, 2, 29))
    for name, lat, lon in cities:
        for date in dates:
            db.execute("INSERT INTO ZDAY VALUES (?, ?, ?, ?, ?, ?, ?)",
                       [date.strftime("%m-%d") + name] + [hhmm(t) for t in day_times(date, lat, lon)])
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()
